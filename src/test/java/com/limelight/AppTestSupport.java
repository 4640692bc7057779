package com.limelight;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.core.content.FileProvider;

import com.limelight.computers.ComputerManagerService;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.DeviceOrderDetail;
import com.limelight.moonlight.model.entity.User;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.model.request.GetAvailableDeviceRequest;
import com.limelight.moonlight.model.request.LoginRequest;
import com.limelight.moonlight.model.request.RegisterRequest;
import com.limelight.moonlight.service.CouponService;
import com.limelight.moonlight.service.Device.DeviceService;
import com.limelight.moonlight.service.Device.DeviceServiceInterface;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.utils.OkHttpUtils;
import com.limelight.preferences.GlPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the app in a test: grants the install-time permissions, starts the
 * bound service, and runs the main thread while the app waits for the network.
 */
public final class AppTestSupport {
    private static ComputerManagerService lastService;

    private AppTestSupport() {
    }

    /**
     * Prepares the device: permissions granted at install, the cached GL renderer of this build,
     * and ComputerManagerService started when a screen binds it.
     */
    public static ComputerManagerService prepareDevice() {
        // The last test's process is gone on a device; here its service would still poll.
        if (lastService != null) {
            lastService.onDestroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE");
        GlPreferences gl = GlPreferences.readPreferences(app);
        gl.savedFingerprint = Build.FINGERPRINT;
        gl.glRenderer = "Robolectric";
        gl.writePreferences();
        ComputerManagerService service = Robolectric.buildService(ComputerManagerService.class).create().get();
        lastService = service;
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ComputerManagerService.class),
                service.onBind(new Intent(app, ComputerManagerService.class)));
        OkHttpUtils.setBaseUrl(app.getString(R.string.api_base_url));
        forgetFileProviderPaths();
        UserManager.init(app);
        return service;
    }

    /**
     * FileProvider keeps the app's folders from its first use in a static cache; on a device that
     * lasts as long as the process, here each test has new folders.
     */
    private static void forgetFileProviderPaths() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main thread until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20_000, condition);
    }

    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (true) {
            // The main thread's clock follows real time, so delayed work runs when it is due.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main thread for a while, as the device would while the user looks.
     */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("time to pass", ms + 1000, () -> System.currentTimeMillis() >= end);
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    public static String latestToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A new account registered and logged in through the app's UserService.
     */
    public static UserInfo registerAndLogin(String prefix) {
        String name = prefix + System.nanoTime();
        UserService service = new UserService();
        AtomicReference<Object> result = new AtomicReference<>();
        RegisterRequest register = new RegisterRequest();
        register.setUsername(name);
        register.setPassword("secret123");
        register.setEmail(name + "@example.com");
        register.setPhone("13800000000");
        service.register(register, new UserService.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                result.set(user);
            }

            @Override
            public void onFailure(String errorMessage) {
                result.set(errorMessage);
            }
        });
        waitFor("register", () -> result.get() != null);
        result.set(null);
        LoginRequest login = new LoginRequest();
        login.setType(1);
        login.setUsername(name);
        login.setPassword("secret123");
        service.login(login, new UserService.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                result.set(userInfo);
            }

            @Override
            public void onFailure(String errorMessage) {
                result.set(errorMessage);
            }
        });
        waitFor("login", () -> result.get() != null);
        UserInfo user = (UserInfo) result.get();
        UserManager.saveUserInfo(user);
        return user;
    }

    /**
     * Gives the user coins: the service issues a code and the app's CouponService redeems it.
     */
    public static void addCoins(UserInfo user, int coins) {
        String code = "T" + System.nanoTime();
        BackendStub.get().addCode(code, coins);
        AtomicReference<String> result = new AtomicReference<>();
        new CouponService().exchangeCoupon(user.getUserId(), code, new CouponService.ExchangeCouponCallback() {
            @Override
            public void onSuccess(String message) {
                result.set(message);
            }

            @Override
            public void onFailure(String errorMessage) {
                result.set(errorMessage);
            }
        });
        waitFor("redeem", () -> result.get() != null);
    }

    /**
     * Rents a device of the group and operator for the user through the app's DeviceService.
     *
     * @return true, or the service's message
     */
    public static Object allocate(UserInfo user, long groupId, int operator, int billingType, long priceId) {
        GetAvailableDeviceRequest request = new GetAvailableDeviceRequest();
        request.setUserId(user.getUserId());
        request.setDeviceGroupId(groupId);
        request.setOperatorCode(operator);
        request.setBillingType(billingType);
        request.setDevicePriceId(priceId);
        AtomicReference<Object> result = new AtomicReference<>();
        new DeviceService().allocateDevice(request, new DeviceServiceInterface.AllocateDeviceCallback() {
            @Override
            public void onSuccess(Boolean success) {
                result.set(success);
            }

            @Override
            public void onFailure(String err) {
                result.set(err);
            }
        });
        waitFor("allocation", () -> result.get() != null);
        return result.get();
    }

    /**
     * The user's coins as the service tells them.
     */
    public static BigDecimal balance(UserInfo user) {
        AtomicReference<BigDecimal> balance = new AtomicReference<>();
        new UserService().getUserBalanceById(user.getUserId(), new UserService.RegisterCallback() {
            @Override
            public void onSuccess(User registered) {
                balance.set(registered.getBalance());
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
        waitFor("balance", () -> balance.get() != null);
        return balance.get();
    }

    /**
     * Ends every device order of the user, so the stand-in's devices are free for the next test.
     */
    public static void closeOrders(UserInfo user) {
        AtomicReference<List<DeviceOrderDetail>> held = new AtomicReference<>();
        DeviceService service = new DeviceService();
        service.getDeviceOrderInfoList(user.getUserId(), new DeviceService.GetDeviceOrderDetailCallback() {
            @Override
            public void onSuccess(List<DeviceOrderDetail> list) {
                held.set(list);
            }

            @Override
            public void onFailure(String err) {
                held.set(new ArrayList<>());
            }
        });
        waitFor("orders", () -> held.get() != null);
        for (DeviceOrderDetail detail : held.get()) {
            AtomicReference<Boolean> closed = new AtomicReference<>();
            service.closeOrder(detail.getDeviceOrderInfo(), new DeviceServiceInterface.CloseOrderCallback() {
                @Override
                public void onSuccess(Boolean success) {
                    closed.set(success);
                }

                @Override
                public void onFailure(String err) {
                    closed.set(false);
                }
            });
            waitFor("close", () -> closed.get() != null);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every text shown in the view tree, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
