/*
 * Every route runs its handler while holding the stub's own lock, so users, orders, devices and
 * codes change one request at a time. The maintenance flag is volatile and is read outside that
 * lock. A handler either returns the data sent under code 200 or throws Reply, whose code and
 * message are sent instead. Any RuntimeException, such as a missing or unparsable id, becomes 400
 * with no data. Each answer goes out with HTTP status 200, whatever code its body carries. Order
 * status is recomputed from the clock and the balance by refresh, which runs when the order list,
 * the order details, an order update or a renewal is requested.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.HostStub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the rental service's HTTP API, on loopback. It answers every path that the app's
 * *Service classes call with {code, message, data}, keeping users, devices, orders, coins and codes
 * in memory. It is seeded with device groups, prices, coin packages, devices (each one a HostStub
 * on this machine), a notice, an activity, manuals, redeemable codes and an app update record.
 * Payments are never confirmed here: the payment providers are not part of it.
 * <p>
 * Run alone with {@code main}; a line typed on its console is entered as the PIN on the host PC
 * that is waiting for one.
 */
public class BackendStub {
    public static final int DEFAULT_PORT = 18080;
    /**
     * The streaming servers of the rented devices; the hand-added PC of the README listens on
     * the default port of the app, 47989.
     */
    public static final int MY_PC_PORT = 47989;

    private static final int OK = 200;
    private static final int NAME_TAKEN = -3001;
    private static final int NO_SUCH_USER = -3002;
    private static final int WRONG_PASSWORD = -4003;
    private static final int NOT_ENOUGH_COINS = -5001;
    private static final int NO_DEVICE = -5002;
    private static final int BAD_REQUEST = 400;

    private static final int ONGOING = 0, FINISH = 1, NO_GOLD = 3, EXPIRE = 4;
    private static final int TIMING = 1, BYDAY = 2, BYWEEK = 3, BYMONTH = 4, BYHOUR = 7;
    private static final long HOUR = 3600_000L;

    private static BackendStub instance;

    private final String address;
    private final int port;
    private final String baseUrl;
    private final List<HostStub> hosts = new ArrayList<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<Long, Price> prices = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> codes = new LinkedHashMap<>();
    private final List<JSONObject> coinPackages = new ArrayList<>();
    private final Map<String, JSONObject> handledRequests = new HashMap<>();
    private final byte[] activityImage;
    private long nextId = 1;
    private int appVersionCode = 1;
    private volatile boolean maintenance;
    private boolean activityRunning = true;

    static class User {
        long userId;
        String username, password, email, phone, realName, idCard, token;
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        final List<JSONObject> recharges = new ArrayList<>();
        final List<JSONObject> coupons = new ArrayList<>();
    }

    static class Group {
        long groupId;
        String name;
    }

    static class Device {
        long deviceId, groupId;
        int operator;
        String name;
        HostStub host;
        Order order;
    }

    static class Price {
        long priceId, groupId;
        int bitrate, billingType;
        long coins;
    }

    static class Order {
        long orderId, userId;
        Device device;
        Price price;
        int billingType, status = ONGOING;
        BigDecimal totalCoins = BigDecimal.ZERO;
        Date startedAt = new Date(), endedAt;
    }

    public static synchronized BackendStub get() {
        return instance;
    }

    /**
     * Starts the service and the host PCs once; later calls return the running one.
     */
    public static synchronized BackendStub start(String address, int port) throws Exception {
        if (instance == null) {
            BackendStub backend = new BackendStub(address, port);
            backend.listen();
            instance = backend;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        BackendStub backend = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) {
            backend.setAppVersionCode(Integer.parseInt(args[1]));
        }
        System.out.println("Rental service stand-in at " + backend.baseUrl);
        for (HostStub host : backend.hosts) {
            System.out.println("Host PC stand-in " + host.name + " at " + backend.address + ":" + host.port);
        }
        System.out.println("Type a PIN and Enter to enter it on the host PC that is pairing.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            for (HostStub host : backend.hosts) {
                if (host.enterPin(line)) {
                    System.out.println("PIN entered on " + host.name);
                }
            }
        }
        Thread.currentThread().join();
    }

    private BackendStub(String address, int port) throws Exception {
        this.address = address;
        this.port = port;
        this.baseUrl = "http://" + address + ":" + port;
        activityImage = drawActivityImage();
        hosts.add(new HostStub("我的电脑", MY_PC_PORT, MY_PC_PORT - 5));

        Group standard = group("标准型");
        Group performance = group("高性能");
        group("旗舰型");
        // Hour, day, week and month prices and the renewal price per hour, for each bitrate.
        prices(standard, 10, 10, 100, 500, 1800, 12);
        prices(standard, 20, 15, 150, 750, 2500, 18);
        prices(performance, 30, 25, 250, 1200, 4000, 30);
        prices(groups.get(3L), 50, 40, 400, 2000, 6500, 45);
        device(standard, 0, "云电脑-01", 48989);
        device(standard, 1, "云电脑-02", 49989);
        device(performance, 0, "云电脑-03", 50989);
        device(performance, 2, "云电脑-04", 51989);

        coinPackage(100, "10.00", 0);
        coinPackage(500, "50.00", 50);
        coinPackage(1000, "98.00", 150);
        coinPackage(3000, "288.00", 600);
        codes.put("TRY100", 100);
        codes.put("TRY500", 500);
        codes.put("WELCOME2026", 200);
    }

    private Group group(String name) {
        Group group = new Group();
        group.groupId = groups.size() + 1;
        group.name = name;
        groups.put(group.groupId, group);
        return group;
    }

    private void prices(Group group, int bitrate, long hour, long day, long week, long month, long renewHour) {
        int[] types = {TIMING, BYDAY, BYWEEK, BYMONTH, BYHOUR};
        long[] coins = {hour, day, week, month, renewHour};
        for (int i = 0; i < types.length; i++) {
            Price price = new Price();
            price.priceId = prices.size() + 1;
            price.groupId = group.groupId;
            price.bitrate = bitrate;
            price.billingType = types[i];
            price.coins = coins[i];
            prices.put(price.priceId, price);
        }
    }

    private void device(Group group, int operator, String name, int hostPort) throws Exception {
        Device device = new Device();
        device.deviceId = devices.size() + 1;
        device.groupId = group.groupId;
        device.operator = operator;
        device.name = name;
        device.host = new HostStub(name, hostPort, hostPort - 5);
        hosts.add(device.host);
        devices.put(device.deviceId, device);
    }

    private void coinPackage(int coins, String price, int gift) {
        JSONObject item = new JSONObject();
        item.put("goldCoinPriceId", coinPackages.size() + 1);
        item.put("numberOfGoldCoins", coins);
        item.put("price", new BigDecimal(price));
        item.put("isGiftGoldCoins", gift > 0);
        item.put("numberOfGoldCoinsGifted", gift);
        coinPackages.add(item);
    }

    private static byte[] drawActivityImage() throws IOException {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF3E0));
        g.fillRect(0, 0, 320, 160);
        g.setColor(new Color(0xE53935));
        g.fillOval(100, 20, 120, 120);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public List<HostStub> getHosts() {
        return hosts;
    }

    public HostStub host(String name) {
        for (HostStub host : hosts) {
            if (host.name.equals(name)) {
                return host;
            }
        }
        return null;
    }

    /**
     * Publishes an app update with this version code.
     */
    public synchronized void setAppVersionCode(int versionCode) {
        appVersionCode = versionCode;
    }

    /**
     * Starts or ends the current activity; with none, its page and image are empty strings.
     */
    public synchronized void setActivityRunning(boolean running) {
        activityRunning = running;
    }

    /**
     * While on, every API call answers 503, as during maintenance.
     */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /**
     * Issues a redeemable code worth this many coins, as the service's operators do.
     */
    public synchronized void addCode(String code, int coins) {
        codes.put(code.toUpperCase(), coins);
    }

    // ---- HTTP ----

    private interface Route {
        Object answer(Map<String, String> p) throws Reply;
    }

    /**
     * Ends a request with a code other than 200; textData also puts the message in data, where
     * the app reads it for replies whose data is text.
     */
    private static class Reply extends Exception {
        final int code;
        final boolean textData;

        Reply(int code, String message, boolean textData) {
            super(message);
            this.code = code;
            this.textData = textData;
        }
    }

    private void listen() throws Exception {
        for (HostStub host : hosts) {
            host.start(address);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        route(server, "/user/register", this::register);
        route(server, "/user/login", this::login);
        route(server, "/user/getUserInfoById", p -> userJson(user(p)));
        route(server, "/user/changePassword", this::changePassword);
        route(server, "/user/updateUserInfoWithVerification", this::updateUserInfo);
        route(server, "/user/isRealNameAuth", p -> String.valueOf(user(p).realName != null));
        route(server, "/user/id2Verify", this::id2Verify);
        route(server, "/user/getAllDeviceOrderInfoByUserId", this::userDevices);
        route(server, "/equipmentSelection/getEquipmentSelectionConfig", p -> selectionConfig());
        route(server, "/device/allocateDeviceWithOperator", this::allocate);
        route(server, "/device/closeOrder", p -> closeOrder(order(p)));
        route(server, "/device/upDateDeviceOrderInfo", p -> orderJson(refresh(order(p))));
        route(server, "/device/reChargeOrder", this::renew);
        route(server, "/device/getDeviceStatus", this::deviceStatus);
        route(server, "/device/sendPin", p -> forward(order(p), "/pin?pin=" + URLEncoder.encode(p.get("pinStr"), StandardCharsets.UTF_8)));
        route(server, "/device/reStartSunshine", p -> forward(order(p), "/restart"));
        route(server, "/device/forceReStartSunshine", p -> forward(order(p), "/restart"));
        route(server, "/deviceGroup/getDevicePriceList", this::devicePrices);
        route(server, "/goldCoinPrice/getGoldCoinPriceList", p -> coinPackages);
        route(server, "/coupon/exchangeCoupon", this::exchangeCoupon);
        route(server, "/order/getOrderDetailList", this::orderDetails);
        route(server, "/ali/pay", p -> createPayment(p, "支付宝").getString("transactionId"));
        route(server, "/wx/pay", this::wxPay);
        route(server, "/notice/getLatestNotice", p -> "<p><b>欢迎使用云电脑</b></p><p>新用户可在个人中心用体验码兑换金币。</p>");
        route(server, "/activity/getLatestActivityUrl", p -> {
            JSONObject activity = new JSONObject();
            activity.put("url", activityRunning ? baseUrl + "/activity/detail" : "");
            activity.put("imageUrl", activityRunning ? baseUrl + "/activity/banner.png" : "");
            return activity;
        });
        route(server, "/operationManual/getList", p -> {
            JSONArray manuals = new JSONArray();
            String[] titles = {"如何连接云电脑", "如何手动添加电脑", "常见问题"};
            for (int i = 0; i < titles.length; i++) {
                JSONObject manual = new JSONObject();
                manual.put("operationId", i + 1);
                manual.put("title", titles[i]);
                manual.put("url", baseUrl + "/manual/" + (i + 1));
                manuals.add(manual);
            }
            return manuals;
        });
        route(server, "/app/getLastestVersion", p -> {
            JSONObject update = new JSONObject();
            update.put("appUpdateId", 1);
            update.put("updateContent", "1. 修复已知问题\n2. 优化连接速度");
            update.put("metadataUrl", baseUrl + "/app/output-metadata.json");
            update.put("apkUrl", baseUrl + "/app/app-release.apk");
            return update;
        });
        server.createContext("/app/output-metadata.json", ex -> send(ex, "application/json",
                ("{\"elements\":[{\"versionCode\":" + appVersionCode + ",\"outputFile\":\"app-release.apk\"}]}")
                        .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/app/app-release.apk", ex -> send(ex, "application/vnd.android.package-archive",
                ("stand-in package, version " + appVersionCode).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/activity/banner.png", ex -> send(ex, "image/png", activityImage));
        server.createContext("/activity/detail", ex -> send(ex, "text/html; charset=utf-8",
                "<html><body><h1>新用户活动</h1><p>注册即可兑换体验金币。</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/manual/", ex -> send(ex, "text/html; charset=utf-8",
                ("<html><body><h1>操作说明 " + ex.getRequestURI().getPath().substring(8) + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> {
            JSONObject reply = new JSONObject();
            try {
                if (maintenance) {
                    throw new Reply(503, "系统维护中，请稍后再试", false);
                }
                Object data;
                synchronized (this) {
                    data = route.answer(params(exchange));
                }
                reply.put("code", OK);
                reply.put("message", "success");
                reply.put("data", data);
            } catch (Reply r) {
                reply.put("code", r.code);
                reply.put("message", r.getMessage());
                reply.put("data", r.textData ? r.getMessage() : null);
            } catch (RuntimeException e) {
                reply.put("code", BAD_REQUEST);
                reply.put("message", "请求参数错误");
            }
            send(exchange, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Query, form and JSON parameters together.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(body).entrySet()) {
                params.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        } else {
            decodeForm(body, params);
        }
        return params;
    }

    private static void decodeForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- users ----

    private User user(Map<String, String> p) throws Reply {
        User user = users.get(Long.parseLong(p.get("userId")));
        if (user == null) {
            throw new Reply(NO_SUCH_USER, "用户不存在", false);
        }
        return user;
    }

    private User userByName(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userJson(User user) {
        JSONObject json = new JSONObject();
        json.put("userId", user.userId);
        json.put("username", user.username);
        json.put("email", user.email);
        json.put("phone", user.phone);
        json.put("balance", user.balance);
        return json;
    }

    private Object register(Map<String, String> p) throws Reply {
        String username = p.get("username");
        if (username == null || username.trim().isEmpty()) {
            throw new Reply(BAD_REQUEST, "用户名不能为空", false);
        }
        if (userByName(username) != null) {
            throw new Reply(NAME_TAKEN, "用户名已存在", false);
        }
        User user = new User();
        user.userId = nextId++;
        user.username = username;
        user.password = p.get("password");
        user.email = p.get("email");
        user.phone = p.get("phone");
        users.put(user.userId, user);
        return userJson(user);
    }

    private Object login(Map<String, String> p) throws Reply {
        User user = userByName(p.get("username"));
        if (user == null) {
            throw new Reply(NO_SUCH_USER, "用户不存在", false);
        }
        if (!user.password.equals(p.get("password"))) {
            throw new Reply(WRONG_PASSWORD, "密码错误", false);
        }
        user.token = UUID.randomUUID().toString();
        JSONObject json = userJson(user);
        json.put("password", user.password);
        json.put("realName", user.realName);
        json.put("token", user.token);
        json.put("lastLoginTime", new Date());
        return json;
    }

    /**
     * A forgotten password is replaced when the phone or e-mail given matches the account's.
     */
    private Object changePassword(Map<String, String> p) throws Reply {
        User user = userByName(p.get("username"));
        if (user == null) {
            throw new Reply(NO_SUCH_USER, "用户不存在", true);
        }
        String identity = p.get("identityInfo");
        if (identity == null || identity.isEmpty() || !(identity.equals(user.phone) || identity.equals(user.email))) {
            throw new Reply(BAD_REQUEST, "身份信息不匹配", true);
        }
        user.password = p.get("newPassword");
        return "true";
    }

    /**
     * Changes one field after checking its current value.
     */
    private Object updateUserInfo(Map<String, String> p) throws Reply {
        User user = user(p);
        String field = p.get("fieldType");
        String current = "account".equals(field) ? user.username : "password".equals(field) ? user.password
                : "email".equals(field) ? user.email : "phone".equals(field) ? user.phone : null;
        if (current == null || !current.equals(p.get("originalValue"))) {
            throw new Reply(BAD_REQUEST, "原信息不正确", true);
        }
        switch (field) {
            case "account":
                User other = userByName(p.get("username"));
                if (other != null && other != user) {
                    throw new Reply(NAME_TAKEN, "用户名已存在", true);
                }
                user.username = p.get("username");
                break;
            case "password":
                user.password = p.get("password");
                break;
            case "email":
                user.email = p.get("email");
                break;
            default:
                user.phone = p.get("phone");
        }
        return "修改成功";
    }

    /**
     * Checks a mainland ID number (17 digits and a check character) and a name, sent Base64
     * encoded by the app.
     */
    private Object id2Verify(Map<String, String> p) throws Reply {
        User user = user(p);
        String idCard = new String(Base64.getDecoder().decode(p.get("identifyNum")), StandardCharsets.UTF_8);
        String name = new String(Base64.getDecoder().decode(p.get("realName")), StandardCharsets.UTF_8);
        if (name.trim().isEmpty() || !validIdCard(idCard)) {
            throw new Reply(BAD_REQUEST, "身份信息不正确", true);
        }
        user.realName = name;
        user.idCard = idCard;
        return "true";
    }

    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---- devices and orders ----

    private Order order(Map<String, String> p) throws Reply {
        Order order = orders.get(Long.parseLong(p.get("orderId")));
        if (order == null) {
            throw new Reply(BAD_REQUEST, "订单不存在", false);
        }
        return order;
    }

    /**
     * Brings an order up to now: a prepaid one runs out at its end, a timed one stops when the
     * coins no longer cover the hours begun.
     */
    private Order refresh(Order order) {
        if (order.status == FINISH) {
            return order;
        }
        long now = System.currentTimeMillis();
        if (order.billingType == TIMING) {
            User user = users.get(order.userId);
            order.status = user.balance.compareTo(timingCost(order, now)) < 0 ? NO_GOLD : ONGOING;
        } else if (order.endedAt != null) {
            order.status = order.endedAt.getTime() <= now ? EXPIRE : ONGOING;
        }
        return order;
    }

    private static BigDecimal timingCost(Order order, long until) {
        long hours = Math.max(1, (until - order.startedAt.getTime() + HOUR - 1) / HOUR);
        return BigDecimal.valueOf(hours * order.price.coins);
    }

    private static long duration(int billingType) {
        switch (billingType) {
            case BYDAY:
                return 24 * HOUR;
            case BYWEEK:
                return 7 * 24 * HOUR;
            case BYMONTH:
                return 30 * 24 * HOUR;
            default:
                return HOUR;
        }
    }

    private JSONObject orderJson(Order order) {
        JSONObject json = new JSONObject();
        json.put("orderId", order.orderId);
        json.put("deviceId", order.device.deviceId);
        json.put("userId", order.userId);
        json.put("devicePriceId", order.price.priceId);
        json.put("totalCoins", order.totalCoins);
        json.put("startedAt", order.startedAt);
        json.put("endedAt", order.endedAt);
        json.put("status", order.status);
        json.put("billingType", order.billingType);
        json.put("bitrate", (double) order.price.bitrate);
        json.put("isSendNotice", false);
        return json;
    }

    /**
     * The devices the user holds now, with their orders.
     */
    private Object userDevices(Map<String, String> p) throws Reply {
        User user = user(p);
        JSONArray list = new JSONArray();
        for (Order order : orders.values()) {
            if (order.userId == user.userId && refresh(order).status != FINISH) {
                JSONObject item = new JSONObject();
                item.put("name", order.device.name);
                item.put("IP", address);
                item.put("port", String.valueOf(order.device.host.port));
                item.put("deviceOrderInfo", orderJson(order));
                list.add(item);
            }
        }
        return list;
    }

    private int freeDevices(long groupId, Integer operator) {
        int count = 0;
        for (Device device : devices.values()) {
            if (device.groupId == groupId && device.order == null && (operator == null || device.operator == operator)) {
                count++;
            }
        }
        return count;
    }

    private Object selectionConfig() {
        String[] operatorNames = {"电信", "移动", "联通"};
        JSONArray list = new JSONArray();
        for (Group group : groups.values()) {
            JSONObject json = new JSONObject();
            json.put("groupId", group.groupId);
            json.put("name", group.name);
            json.put("availableCount", freeDevices(group.groupId, null));
            JSONArray operators = new JSONArray();
            Set<Integer> seen = new HashSet<>();
            for (Device device : devices.values()) {
                if (device.groupId == group.groupId && seen.add(device.operator)) {
                    JSONObject operator = new JSONObject();
                    operator.put("code", device.operator);
                    operator.put("label", operatorNames[device.operator]);
                    operator.put("availableCount", freeDevices(group.groupId, device.operator));
                    operators.add(operator);
                }
            }
            json.put("operators", operators);
            Map<Integer, JSONArray> byBitrate = new LinkedHashMap<>();
            for (Price price : prices.values()) {
                if (price.groupId == group.groupId && price.billingType != BYHOUR) {
                    JSONObject item = new JSONObject();
                    item.put("devicePriceId", price.priceId);
                    item.put("billingType", price.billingType);
                    item.put("priceCoins", price.coins);
                    byBitrate.computeIfAbsent(price.bitrate, b -> new JSONArray()).add(item);
                }
            }
            JSONArray bitrates = new JSONArray();
            for (Map.Entry<Integer, JSONArray> entry : byBitrate.entrySet()) {
                JSONObject bitrate = new JSONObject();
                bitrate.put("bitrate", entry.getKey());
                bitrate.put("prices", entry.getValue());
                bitrates.add(bitrate);
            }
            json.put("bitrates", bitrates);
            list.add(json);
        }
        JSONObject data = new JSONObject();
        data.put("groups", list);
        return data;
    }

    /**
     * Gives the user a free device of the group and operator and opens its order; a prepaid
     * type is paid at once. A repeated request id gets the first answer.
     */
    private Object allocate(Map<String, String> p) throws Reply {
        String requestId = p.get("requestId");
        if (handledRequests.containsKey(requestId)) {
            return true;
        }
        User user = user(p);
        long groupId = Long.parseLong(p.get("deviceGroupId"));
        int operator = Integer.parseInt(p.get("operatorCode"));
        Price price = prices.get(Long.parseLong(p.get("devicePriceId")));
        int billingType = Integer.parseInt(p.get("billingType"));
        if (price == null || price.groupId != groupId || price.billingType != billingType) {
            throw new Reply(BAD_REQUEST, "价格信息不正确", false);
        }
        Device device = null;
        for (Device candidate : devices.values()) {
            if (candidate.groupId == groupId && candidate.operator == operator && candidate.order == null) {
                device = candidate;
                break;
            }
        }
        if (device == null) {
            throw new Reply(NO_DEVICE, "该机型暂无可用设备", false);
        }
        Order order = new Order();
        if (billingType != TIMING) {
            BigDecimal cost = BigDecimal.valueOf(price.coins);
            if (user.balance.compareTo(cost) < 0) {
                throw new Reply(NOT_ENOUGH_COINS, "金币不足，请先充值", false);
            }
            user.balance = user.balance.subtract(cost);
            order.totalCoins = cost;
            order.endedAt = new Date(order.startedAt.getTime() + duration(billingType));
        }
        order.orderId = nextId++;
        order.userId = user.userId;
        order.device = device;
        order.price = price;
        order.billingType = billingType;
        device.order = order;
        orders.put(order.orderId, order);
        handledRequests.put(requestId, orderJson(order));
        return true;
    }

    /**
     * Ends the order and frees its device; a timed order pays for the hours begun, as far as the
     * coins go.
     */
    private Object closeOrder(Order order) {
        if (order.status != FINISH) {
            long now = System.currentTimeMillis();
            if (order.billingType == TIMING) {
                User user = users.get(order.userId);
                BigDecimal cost = timingCost(order, now).min(user.balance);
                user.balance = user.balance.subtract(cost);
                order.totalCoins = cost;
            }
            order.endedAt = new Date(now);
            order.status = FINISH;
            order.device.order = null;
        }
        return true;
    }

    /**
     * Extends a prepaid order by a number of hours, days, weeks or months at the device's price.
     */
    private Object renew(Map<String, String> p) throws Reply {
        Order order = refresh(order(p));
        int num = Integer.parseInt(p.get("num"));
        int billingType = Integer.parseInt(p.get("billingType"));
        if (order.status == FINISH || order.billingType == TIMING || num < 1) {
            throw new Reply(BAD_REQUEST, "该订单不能续费", false);
        }
        Price price = null;
        for (Price candidate : prices.values()) {
            if (candidate.groupId == order.price.groupId && candidate.bitrate == order.price.bitrate
                    && candidate.billingType == billingType) {
                price = candidate;
            }
        }
        if (price == null) {
            throw new Reply(BAD_REQUEST, "续费方式不正确", false);
        }
        BigDecimal cost = BigDecimal.valueOf(price.coins * num);
        User user = users.get(order.userId);
        if (user.balance.compareTo(cost) < 0) {
            throw new Reply(NOT_ENOUGH_COINS, "金币不足，请先充值", false);
        }
        user.balance = user.balance.subtract(cost);
        order.totalCoins = order.totalCoins.add(cost);
        long from = Math.max(System.currentTimeMillis(), order.endedAt.getTime());
        order.endedAt = new Date(from + num * duration(billingType));
        order.status = ONGOING;
        return true;
    }

    private Object devicePrices(Map<String, String> p) throws Reply {
        Device device = devices.get(Long.parseLong(p.get("deviceId")));
        if (device == null) {
            throw new Reply(BAD_REQUEST, "设备不存在", false);
        }
        int bitrate = device.order != null ? device.order.price.bitrate : 0;
        List<Long> list = new ArrayList<>();
        for (int type : new int[]{BYHOUR, BYDAY, BYWEEK, BYMONTH}) {
            for (Price price : prices.values()) {
                if (price.groupId == device.groupId && price.billingType == type
                        && (bitrate == 0 || price.bitrate == bitrate)) {
                    list.add(price.coins);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 0 when the device's streaming server answers, 1 when it does not.
     */
    private Object deviceStatus(Map<String, String> p) throws Reply {
        Device device = devices.get(Long.parseLong(p.get("deviceId")));
        if (device == null) {
            throw new Reply(BAD_REQUEST, "设备不存在", false);
        }
        return hostAnswer(device.host, "/serverinfo") != null ? 0 : 1;
    }

    /**
     * Passes a request on to the streaming server of the order's device.
     */
    private Object forward(Order order, String path) throws Reply {
        if (order.status == FINISH) {
            throw new Reply(BAD_REQUEST, "订单已结束", false);
        }
        String answer = hostAnswer(order.device.host, path);
        if (answer == null) {
            throw new Reply(BAD_REQUEST, "设备未响应", false);
        }
        return answer.contains(">1</");
    }

    private String hostAnswer(HostStub host, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address + ":" + host.port + path).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            try {
                return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- coins ----

    /**
     * A code is good once; its coins are credited and it is listed among the user's coupons.
     * Failures are reported in data too, which is what the app shows.
     */
    private Object exchangeCoupon(Map<String, String> p) throws Reply {
        User user = user(p);
        String code = p.get("discountCode").trim().toUpperCase();
        Integer amount = codes.get(code);
        if (amount == null) {
            throw new Reply(BAD_REQUEST, "兑换码不存在", true);
        }
        if (amount < 0) {
            throw new Reply(BAD_REQUEST, "兑换码已被使用", true);
        }
        codes.put(code, -amount);
        user.balance = user.balance.add(BigDecimal.valueOf(amount));
        JSONObject coupon = new JSONObject();
        coupon.put("discountCode", code);
        coupon.put("amount", BigDecimal.valueOf(amount));
        coupon.put("redeemedAt", new Date());
        user.coupons.add(coupon);
        return "兑换成功，获得 " + amount + " 金币";
    }

    /**
     * Records an unpaid recharge; it stays unpaid, as no payment provider confirms it here.
     */
    private JSONObject createPayment(Map<String, String> p, String method) throws Reply {
        User user = user(p);
        JSONObject coinPackage = null;
        for (JSONObject item : coinPackages) {
            if (item.getString("goldCoinPriceId").equals(p.get("goldCoinPriceId"))) {
                coinPackage = item;
            }
        }
        if (coinPackage == null) {
            throw new Reply(BAD_REQUEST, "套餐不存在", false);
        }
        int quantity = Integer.parseInt(p.get("quantity"));
        JSONObject record = new JSONObject();
        record.put("rechargeId", nextId++);
        record.put("userId", user.userId);
        record.put("coins", (long) quantity * (coinPackage.getIntValue("numberOfGoldCoins")
                + coinPackage.getIntValue("numberOfGoldCoinsGifted")));
        record.put("rechargeAmount", coinPackage.getBigDecimal("price").multiply(BigDecimal.valueOf(quantity)));
        record.put("paymentMethod", method);
        record.put("transactionId", "T" + System.currentTimeMillis() + record.getLongValue("rechargeId"));
        record.put("status", 0);
        record.put("createdAt", new Date());
        user.recharges.add(record);
        return record;
    }

    private Object wxPay(Map<String, String> p) throws Reply {
        JSONObject record = createPayment(p, "微信");
        JSONObject pay = new JSONObject();
        pay.put("appId", "stand-in");
        pay.put("partnerId", "stand-in");
        pay.put("prepayId", record.getString("transactionId"));
        pay.put("packageValue", "Sign=WXPay");
        pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", "");
        return pay;
    }

    private Object orderDetails(Map<String, String> p) throws Reply {
        User user = user(p);
        JSONArray orderList = new JSONArray();
        for (Order order : orders.values()) {
            if (order.userId == user.userId) {
                refresh(order);
                JSONObject item = new JSONObject();
                item.put("deviceName", order.device.name);
                item.put("billingType", order.billingType);
                item.put("coins", order.billingType == TIMING && order.status != FINISH
                        ? timingCost(order, System.currentTimeMillis()) : order.totalCoins);
                item.put("serviceStartTime", order.startedAt);
                item.put("serviceEndTime", order.endedAt);
                item.put("status", order.status);
                orderList.add(item);
            }
        }
        JSONObject data = new JSONObject();
        data.put("ordersList", orderList);
        data.put("rechargeRecordList", user.recharges);
        data.put("couponList", user.coupons);
        return data;
    }
}
