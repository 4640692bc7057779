/*
 * Serves a host's HTTP API on loopback from two HttpServer instances: the first port answers
 * server info, pairing, PIN entry and restart, and the second answers the app list, launch and
 * cancel only for a uniqueid already in pairedClients. Every reply is an XML root whose
 * status_code attribute carries the result while the HTTP status stays 200. The getservercert step
 * blocks its request thread on this object's monitor until enterPin or restart calls notifyAll, or
 * 60 seconds pass. The pairchallenge step then compares a SHA-256 of salt, PIN and both
 * certificates with the client's hash.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the streaming server that runs on a host PC, on loopback. It answers the requests
 * of the app's NvHTTP and PairingManager: server info, pairing, unpairing, the app list, launching
 * and quitting an app. Pairing waits until a PIN is entered on the host side (GET /pin?pin=,
 * which the rental service's stand-in calls, or a line typed on the console of BackendStub), then
 * checks the client's proof of that PIN. A restart forgets all pairings. It streams nothing.
 */
public class HostStub {
    /**
     * How long the first pairing step waits for the PIN.
     */
    private static final long PIN_WAIT_MS = 60_000;

    public final String name;
    public final int port;
    public final int httpsPort;
    private final String uuid = UUID.randomUUID().toString();
    private final byte[] certificate;
    /**
     * The apps this host offers, by id.
     */
    private final Map<Integer, String> apps = new LinkedHashMap<>();
    /**
     * Paired clients: unique id to the certificate they paired with.
     */
    private final Map<String, String> pairedClients = new HashMap<>();
    private Pairing pending;
    private HttpServer http;
    private HttpServer paired;
    private int currentGame;
    private String currentMode;

    private static class Pairing {
        final String clientId;
        final byte[] salt;
        final byte[] clientCert;
        final long startedAt = System.currentTimeMillis();
        String pin;

        Pairing(String clientId, byte[] salt, byte[] clientCert) {
            this.clientId = clientId;
            this.salt = salt;
            this.clientCert = clientCert;
        }
    }

    public HostStub(String name, int port, int httpsPort) throws Exception {
        this.name = name;
        this.port = port;
        this.httpsPort = httpsPort;
        apps.put(1, "Desktop");
        apps.put(2, "Steam Big Picture");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name subject = new X500Name("CN=" + uuid);
        Date now = new Date();
        certificate = new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, now,
                new Date(now.getTime() + 365L * 24 * 3600 * 1000), subject, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
    }

    public void start(String bindAddress) throws IOException {
        http = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        http.createContext("/serverinfo", ex -> handle(ex, this::serverInfo));
        http.createContext("/pair", ex -> handle(ex, this::pair));
        http.createContext("/unpair", ex -> handle(ex, this::unpair));
        http.createContext("/pin", ex -> handle(ex, q -> "<accepted>" + (enterPin(q.get("pin")) ? 1 : 0) + "</accepted>"));
        http.createContext("/restart", ex -> handle(ex, q -> {
            restart();
            return "<restarted>1</restarted>";
        }));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // The second port serves only paired clients.
        paired = HttpServer.create(new InetSocketAddress(bindAddress, httpsPort), 0);
        paired.createContext("/applist", ex -> handle(ex, q -> pairedOnly(q, this::appList)));
        paired.createContext("/launch", ex -> handle(ex, q -> pairedOnly(q, this::launch)));
        paired.createContext("/cancel", ex -> handle(ex, q -> pairedOnly(q, this::cancel)));
        paired.setExecutor(Executors.newCachedThreadPool());
        paired.start();
    }

    /**
     * Switches the PC off: nothing answers on its ports until it is started again.
     */
    public void stop() {
        http.stop(0);
        paired.stop(0);
    }

    private interface Handler {
        String answer(Map<String, String> query) throws Exception;
    }

    /**
     * Thrown to answer with a status other than 200.
     */
    private static class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        int code = 200;
        String message = "OK";
        String body;
        try {
            body = handler.answer(query(exchange));
        } catch (Status s) {
            code = s.code;
            message = s.getMessage();
            body = "";
        } catch (Exception e) {
            code = 500;
            message = String.valueOf(e.getMessage());
            body = "";
        }
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root status_code=\"" + code
                + "\" status_message=\"" + escape(message) + "\">" + body + "</root>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }

    private String serverInfo(Map<String, String> q) {
        synchronized (this) {
            return "<hostname>" + escape(name) + "</hostname><uniqueid>" + uuid + "</uniqueid>"
                    + "<HttpsPort>" + httpsPort + "</HttpsPort>"
                    + "<PairStatus>" + (pairedClients.containsKey(q.get("uniqueid")) ? 1 : 0) + "</PairStatus>"
                    + "<currentgame>" + currentGame + "</currentgame>"
                    + "<state>" + (currentGame != 0 ? "SERVER_BUSY" : "SERVER_FREE") + "</state>";
        }
    }

    private String pair(Map<String, String> q) throws Exception {
        String clientId = q.get("uniqueid");
        if ("getservercert".equals(q.get("phrase"))) {
            Pairing pairing;
            synchronized (this) {
                if (pending != null && !pending.clientId.equals(clientId)
                        && System.currentTimeMillis() - pending.startedAt < PIN_WAIT_MS) {
                    return "<paired>0</paired><busy>1</busy>";
                }
                pairing = new Pairing(clientId, fromHex(q.get("salt")), fromHex(q.get("clientcert")));
                pending = pairing;
                long deadline = pairing.startedAt + PIN_WAIT_MS;
                while (pairing.pin == null && pending == pairing && System.currentTimeMillis() < deadline) {
                    wait(Math.max(1, deadline - System.currentTimeMillis()));
                }
                if (pairing.pin == null || pending != pairing) {
                    if (pending == pairing) {
                        pending = null;
                    }
                    return "<paired>0</paired>";
                }
            }
            return "<paired>1</paired><plaincert>" + toHex(certificate) + "</plaincert>";
        } else if ("pairchallenge".equals(q.get("phrase"))) {
            synchronized (this) {
                Pairing pairing = pending;
                if (pairing == null || !pairing.clientId.equals(clientId) || pairing.pin == null) {
                    throw new Status(400, "no pairing in progress");
                }
                pending = null;
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(pairing.salt);
                digest.update(pairing.pin.getBytes(StandardCharsets.UTF_8));
                digest.update(pairing.clientCert);
                digest.update(certificate);
                if (!MessageDigest.isEqual(digest.digest(), fromHex(q.get("clienthash")))) {
                    return "<paired>0</paired>";
                }
                pairedClients.put(clientId, toHex(pairing.clientCert));
                return "<paired>1</paired>";
            }
        }
        throw new Status(400, "unknown phrase");
    }

    private synchronized String unpair(Map<String, String> q) {
        pairedClients.remove(q.get("uniqueid"));
        return "";
    }

    /**
     * The PIN typed on the host for the pairing waiting now.
     *
     * @return false when no pairing is waiting for a PIN
     */
    public synchronized boolean enterPin(String pin) {
        if (pin == null || pending == null || pending.pin != null) {
            return false;
        }
        pending.pin = pin.trim();
        notifyAll();
        return true;
    }

    public synchronized boolean isWaitingForPin() {
        return pending != null && pending.pin == null;
    }

    /**
     * Restarting the streaming server ends the running app and forgets every pairing.
     */
    public synchronized void restart() {
        pairedClients.clear();
        pending = null;
        currentGame = 0;
        currentMode = null;
        notifyAll();
    }

    private String pairedOnly(Map<String, String> q, Handler handler) throws Exception {
        synchronized (this) {
            if (!pairedClients.containsKey(q.get("uniqueid"))) {
                throw new Status(401, "client not paired");
            }
        }
        return handler.answer(q);
    }

    private String appList(Map<String, String> q) {
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<Integer, String> app : apps.entrySet()) {
            xml.append("<App><AppTitle>").append(escape(app.getValue())).append("</AppTitle><ID>")
                    .append(app.getKey()).append("</ID></App>");
        }
        return xml.toString();
    }

    private synchronized String launch(Map<String, String> q) throws Status {
        int appId = Integer.parseInt(q.get("appid"));
        if (!apps.containsKey(appId)) {
            throw new Status(404, "no such app");
        }
        currentGame = appId;
        currentMode = q.get("mode");
        return "<gamesession>1</gamesession>";
    }

    private synchronized String cancel(Map<String, String> q) {
        currentGame = 0;
        currentMode = null;
        return "<cancel>1</cancel>";
    }

    /**
     * The running app and its mode, e.g. "Desktop 1280x720x60", or null.
     */
    public synchronized String running() {
        return currentGame == 0 ? null : apps.get(currentGame) + " " + currentMode;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
