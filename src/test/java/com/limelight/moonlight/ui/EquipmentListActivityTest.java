/*
 * Exercises the equipment list screen against the shared backend and the hosts it hands out.
 * Rented devices appear after a user is allocated one, while hand-added PCs go straight into
 * ComputerManagerService through its binder. Tests open the screen and wait until a card, found by
 * content description, hides its progress view. They cover streaming, the PIN flow and its
 * failures, refused connects, repair and restart, checkout, renewal, long-press deletion, removal
 * by polling or long offline time, and delete-all after logout. tearDown closes any orders a test
 * opened, so the next test starts clean.
 */
package com.limelight.moonlight.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.limelight.AppTestSupport;
import com.limelight.Game;
import com.limelight.R;
import com.limelight.StubsTestRunner;
import com.limelight.binding.PlatformBinding;
import com.limelight.computers.ComputerManagerService;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.constant.DeviceConstant;
import com.limelight.moonlight.model.entity.DeviceOrderInfo;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendStub;
import host.HostStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubsTestRunner.class)
public class EquipmentListActivityTest {
    /**
     * Both come from prepareDevice in setUp. Tests call the binder directly to add, look up and
     * invalidate computers.
     */
    private ComputerManagerService service;
    private ComputerManagerService.ComputerManagerBinder binder;
    private EquipmentListActivity activity;
    /**
     * Set only by rent; it stays null when a test rents nothing, so tearDown skips closing orders.
     */
    private UserInfo user;

    @Before
    public void setUp() {
        service = AppTestSupport.prepareDevice();
        binder = (ComputerManagerService.ComputerManagerBinder) service.onBind(null);
    }

    @After
    public void tearDown() {
        if (user != null) {
            AppTestSupport.closeOrders(user);
        }
    }

    /**
     * A logged-in user with coins who rents a device of the group and operator.
     */
    private void rent(long groupId, int operator, int billingType, long priceId) {
        // Each call registers a new user, credits 1000 coins and requires the allocation to return
        // TRUE. Later balances such as 990, 975 and 250 are measured against these 1000.
        user = AppTestSupport.registerAndLogin("list");
        AppTestSupport.addCoins(user, 1000);
        assertEquals(Boolean.TRUE, AppTestSupport.allocate(user, groupId, operator, billingType, priceId));
    }

    /**
     * Builds a hand-added PC with an ongoing Manual-billing order started now, reached at
     * MY_PC_PORT on loopback, and asserts that the blocking add succeeded.
     */
    private void addMyPc() throws InterruptedException {
        ComputerDetails details = new ComputerDetails();
        details.orderInfo = new DeviceOrderInfo();
        details.orderInfo.setBillingType(DeviceConstant.BillingTypes.Manual.getValue());
        details.orderInfo.setStatus(DeviceConstant.OrderStatus.ONGOING.getValue());
        details.orderInfo.setStartedAt(new Date());
        details.manualAddress = new ComputerDetails.AddressTuple("127.0.0.1", BackendStub.MY_PC_PORT);
        assertTrue(binder.addComputerBlocking(details));
    }

    /**
     * A null intent opens the screen with no extras; the delete-all test passes one with an extra.
     */
    private void open(Intent intent) {
        activity = (intent == null ? Robolectric.buildActivity(EquipmentListActivity.class)
                : Robolectric.buildActivity(EquipmentListActivity.class, intent)).setup().get();
    }

    /**
     * Returns null when no card has that description, which tests use to assert removal.
     */
    private View card(String name) {
        ViewGroup cards = activity.findViewById(R.id.ll_card_equipment_content);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (name.equals(cards.getChildAt(i).getContentDescription())) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * card() is called again in the check because the card may not exist yet on early polls.
     */
    private void waitOnline(String name) {
        AppTestSupport.waitFor(name + " online", () -> card(name) != null
                && card(name).findViewById(R.id.pg_device_state).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return AppTestSupport.text(activity, id);
    }

    private Intent waitForStart(String what) {
        Intent[] started = new Intent[1];
        // The lambda stores the first started intent into the array, which is needed because
        // captured locals must be effectively final.
        AppTestSupport.waitFor(what, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * A long press as a finger gives it: down, held past the long-press timeout, up.
     */
    private void longPress(View view) {
        // Both events share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The main looper is advanced 200 ms past the long-press timeout, so the view's pending
        // long-press callback fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private boolean spinnerShown() {
        // A dialog counts only while it is still showing and contains spinner_title; tests treat
        // it as the sign that a connection is under way.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.spinner_title) != null);
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private boolean pairedWithHost(HostStub host) throws Exception {
        // A fresh NvHTTP with the binder's unique id asks the host itself. The answer therefore
        // reflects the host's own record for this client, not state cached by the service.
        return new NvHTTP(new ComputerDetails.AddressTuple("127.0.0.1", host.port), 0, binder.getUniqueId(), null,
                PlatformBinding.getCryptoProvider(activity)).getPairState() == PairingManager.PairState.PAIRED;
    }

    /**
     * Pairs this app with the host, the PIN typed on the host as a person would.
     */
    private void pair(HostStub host) throws Exception {
        NvHTTP http = new NvHTTP(new ComputerDetails.AddressTuple("127.0.0.1", host.port), 0, binder.getUniqueId(), null,
                PlatformBinding.getCryptoProvider(activity));
        AtomicReference<PairingManager.PairState> state = new AtomicReference<>();
        // The server info is fetched on the test thread before pairing starts.
        String serverInfo = http.getServerInfo(true);
        // pair() blocks until the host receives a PIN, so it runs on its own thread. Any exception
        // is recorded as FAILED so the wait at the end still finishes.
        new Thread(() -> {
            try {
                state.set(http.getPairingManager().pair(serverInfo, "4321"));
            } catch (Exception e) {
                state.set(PairingManager.PairState.FAILED);
            }
        }).start();
        AppTestSupport.waitFor("pairing to wait for the PIN", host::isWaitingForPin);
        // The same PIN 4321 given to pair() is typed on the host, so pairing succeeds.
        host.enterPin("4321");
        AppTestSupport.waitFor("pairing", () -> state.get() != null);
        assertEquals(PairingManager.PairState.PAIRED, state.get());
    }

    @Test
    public void showsTheEmptyStateWithoutDevices() {
        open(null);
        // Gives any device load time to finish before the empty state is checked.
        AppTestSupport.runFor(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_empty_state_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cl_has_state_container).getVisibility());
        assertEquals("0.00", text(R.id.tv_my_gold_coins));
    }

    @Test
    public void aRentedDeviceIsPairedThroughTheServiceAndStreamsItsDesktop() {
        // Group 1, operator 0 with timed billing gives the device looked up on the next line.
        rent(1, 0, DeviceConstant.BillingTypes.TIMING.getValue(), 1);
        HostStub host = BackendStub.get().host("云电脑-01");
        open(null);
        AppTestSupport.waitFor("balance", () -> "1000.00".equals(text(R.id.tv_my_gold_coins)));
        waitOnline("云电脑-01");
        assertEquals("计时", text(R.id.tv_billing_method));
        assertEquals(activity.getString(R.string.equipment_usage_label), text(R.id.text_usage_time));
        assertEquals("10.0", text(R.id.tv_video_bitrate));
        assertEquals(activity.getString(R.string.equipment_action_checkout), text(R.id.btn_checkout_shutdown));

        // Tapping the online card pairs through the service and starts Game with the desktop app.
        card("云电脑-01").performClick();
        Intent game = waitForStart("the stream");
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals("Desktop", game.getStringExtra(Game.EXTRA_APP_NAME));

        Game stream = Robolectric.buildActivity(Game.class, game).setup().get();
        // The host reports what it is running. The desktop at 1280x720x60 confirms the launch
        // reached the host.
        AppTestSupport.waitFor("the host to run the desktop", () -> "Desktop 1280x720x60".equals(host.running()));
        AppTestSupport.waitFor("the stream's text", () -> ((TextView) stream.findViewById(R.id.performanceOverlay))
                .getText().toString().startsWith("Desktop 正在 云电脑-01 上运行"));
        // Backing out of the stream must end the host's session.
        stream.onBackPressed();
        AppTestSupport.waitFor("the session to end", () -> host.running() == null);
    }

    @Test
    public void aHandAddedPcShowsThePinAndRefusesAWrongOrAbandonedPairing() throws Exception {
        // Logged out: a PC added by hand needs no account.
        HostStub host = BackendStub.get().host("我的电脑");
        host.restart();
        addMyPc();
        open(null);
        waitOnline("我的电脑");
        assertEquals("手动输入", text(R.id.tv_billing_method));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_checkout_shutdown).getVisibility());

        // The PIN dialog's message holds the PIN; the first run of four digits is taken.
        Pattern pin = Pattern.compile("(\\d{4})");
        card("我的电脑").performClick();
        AppTestSupport.waitFor("the PIN", () -> ShadowAlertDialog.getLatestAlertDialog() != null && host.isWaitingForPin());
        Matcher shown = pin.matcher(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(shown.find());
        // The wrong PIN is 0000, or 1111 when the shown PIN is itself 0000, so it can never match
        // by chance.
        host.enterPin(shown.group(1).equals("0000") ? "1111" : "0000");
        AppTestSupport.waitForToast(activity.getString(R.string.pair_incorrect_pin));

        // Clearing the alert-dialog record makes the next wait see only a new PIN dialog.
        ShadowAlertDialog.reset();
        card("我的电脑").performClick();
        AppTestSupport.waitFor("pairing to wait", host::isWaitingForPin);
        // Restarting the host while it waits for the PIN abandons the pairing, which must end with
        // the general failure toast.
        host.restart();
        AppTestSupport.waitForToast(activity.getString(R.string.pair_fail));

        ShadowAlertDialog.reset();
        card("我的电脑").performClick();
        AppTestSupport.waitFor("the PIN", () -> ShadowAlertDialog.getLatestAlertDialog() != null && host.isWaitingForPin());
        shown = pin.matcher(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(shown.find());
        // The correct PIN starts the stream, and the host itself now reports this client as
        // paired.
        host.enterPin(shown.group(1));
        assertEquals(Game.class.getName(), waitForStart("the stream").getComponent().getClassName());
        assertTrue(pairedWithHost(host));
    }

    @Test
    public void aRentedDeviceWithoutLoginIsNotPairedAndTheSpinnerGoes() {
        rent(1, 0, DeviceConstant.BillingTypes.TIMING.getValue(), 1);
        open(null);
        waitOnline("云电脑-01");
        // Logging out after the card is online makes the tap hit the login check, and no spinner
        // may be left showing.
        UserManager.logout();
        card("云电脑-01").performClick();
        AppTestSupport.waitForToast(activity.getString(R.string.user_center_login_required));
        assertFalse(spinnerShown());
    }

    @Test
    public void ordersThatCannotRunAndOfflineDevicesAreNotConnected() {
        open(null);
        // A bare ComputerDetails goes straight to onConnectClick, and each step changes only
        // billing type, status or state. The steps are timed with no coins, by-day expired, coupon
        // expired, finished, and finally an ongoing order on an offline device.
        ComputerDetails device = new ComputerDetails();
        device.orderInfo = new DeviceOrderInfo();
        device.orderInfo.setBillingType(DeviceConstant.BillingTypes.TIMING.getValue());
        device.orderInfo.setStatus(DeviceConstant.OrderStatus.NO_GOLD.getValue());
        activity.onConnectClick(device);
        assertEquals("金币数量不足，请及时充值！！！", AppTestSupport.latestToast());
        device.orderInfo.setBillingType(DeviceConstant.BillingTypes.BYDAY.getValue());
        device.orderInfo.setStatus(DeviceConstant.OrderStatus.EXPIRE.getValue());
        activity.onConnectClick(device);
        assertEquals("您的订单到期，请及时续费！！！", AppTestSupport.latestToast());
        device.orderInfo.setBillingType(DeviceConstant.BillingTypes.COUPON.getValue());
        activity.onConnectClick(device);
        assertEquals("您的优惠卷体验结束，续费可继续体验。", AppTestSupport.latestToast());
        device.orderInfo.setStatus(DeviceConstant.OrderStatus.FINISH.getValue());
        activity.onConnectClick(device);
        assertEquals("订单已经结束！！！", AppTestSupport.latestToast());
        device.orderInfo.setStatus(DeviceConstant.OrderStatus.ONGOING.getValue());
        device.state = ComputerDetails.State.OFFLINE;
        activity.onConnectClick(device);
        assertEquals("设备离线", AppTestSupport.latestToast());
    }

    @Test
    public void repairAndForceRestartUnpairAndMakeTheHostForgetItsPairings() throws Exception {
        // Operator 1 gives the second rented host.
        rent(1, 1, DeviceConstant.BillingTypes.TIMING.getValue(), 1);
        addMyPc();
        open(null);
        waitOnline("云电脑-02");
        waitOnline("我的电脑");
        for (String name : new String[]{"云电脑-02", "我的电脑"}) {
            HostStub host = BackendStub.get().host(name);
            // A tap on an unselected card only selects it, so it is tapped only when needed; the
            // buttons below then act on it.
            if (!card(name).isSelected()) {
                card(name).performClick();
            }
            for (int button : new int[]{R.id.btn_repair_connect, R.id.btn_force_restart}) {
                // Each round pairs afresh, then invalidates the service's cached state and waits
                // until the service sees the PC online and paired again.
                pair(host);
                binder.invalidateStateForComputer(name);
                AppTestSupport.waitFor("paired state", () -> {
                    ComputerDetails kept = binder.getComputer(name);
                    return kept.state == ComputerDetails.State.ONLINE && kept.pairState == PairingManager.PairState.PAIRED;
                });
                // Toasts are cleared so the wait sees only this round's toast.
                ShadowToast.reset();
                activity.findViewById(R.id.btn_more).performClick();
                activity.findViewById(button).performClick();
                confirm();
                // A PC added by hand has no order to restart through the service: it is only unpaired.
                // The unpairing and the restart answer in either order.
                String done = name.equals("我的电脑") ? activity.getString(R.string.unpair_success) : "重启成功";
                AppTestSupport.waitFor(done, () -> ShadowToast.showedToast(done));
                // After either button the host no longer knows this client.
                assertFalse(pairedWithHost(host));
            }
        }
        // A restart the service refuses is reported.
        HostStub host = BackendStub.get().host("云电脑-02");
        // The loop ended on the hand-added PC, so this tap reselects the rented card.
        card("云电脑-02").performClick();
        // With the host stopped, both buttons must report an unresponsive device. finally restarts
        // it because the host is shared with other tests.
        host.stop();
        try {
            for (int button : new int[]{R.id.btn_repair_connect, R.id.btn_force_restart}) {
                ShadowToast.reset();
                activity.findViewById(R.id.btn_more).performClick();
                activity.findViewById(button).performClick();
                confirm();
                AppTestSupport.waitFor("the failure", () -> ShadowToast.showedToast("设备未响应"));
            }
        } finally {
            host.start("127.0.0.1");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w640dp-h360dp-land")
    public void checkoutClosesATimedOrderAndItsCardGoes() {
        rent(1, 0, DeviceConstant.BillingTypes.TIMING.getValue(), 1);
        open(null);
        waitOnline("云电脑-01");
        View checkout = activity.findViewById(R.id.btn_checkout_shutdown);
        // In this 640x360 dp landscape layout with native graphics, the button must not be
        // squeezed below its minimum height.
        assertTrue(checkout.getHeight() >= checkout.getMinimumHeight());
        checkout.performClick();
        confirm();
        AppTestSupport.waitForToast("下机成功");
        assertNull(card("云电脑-01"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_empty_state_container).getVisibility());
        // 1000 coins less a checkout charge of 10 leave 990.
        assertEquals(0, new BigDecimal("990").compareTo(AppTestSupport.balance(user)));
    }

    @Test
    public void renewExtendsAPrepaidOrderAtTheChosenPrice() {
        rent(2, 0, DeviceConstant.BillingTypes.BYDAY.getValue(), 12);
        open(null);
        waitOnline("云电脑-03");
        assertEquals("包天", text(R.id.tv_billing_method));
        assertEquals(activity.getString(R.string.equipment_remaining_label), text(R.id.text_usage_time));
        // A by-day order that has just started shows a remaining time beginning with 23 hours.
        assertTrue(text(R.id.tv_usage_time).startsWith("23小时"));
        assertEquals(activity.getString(R.string.equipment_action_recharge), text(R.id.btn_checkout_shutdown));

        activity.findViewById(R.id.btn_checkout_shutdown).performClick();
        AlertDialog renew = ShadowAlertDialog.getLatestAlertDialog();
        TextView total = renew.findViewById(R.id.tv_renew_number_of_gold);
        // The total shows 30 once prices load, before any option is picked; confirming at that
        // point is refused with a toast.
        AppTestSupport.waitFor("prices", () -> "30".equals(total.getText().toString()));
        renew.findViewById(R.id.dialog_renew_ok).performClick();
        assertEquals("请先选择续费方式", AppTestSupport.latestToast());
        ((RadioButton) renew.findViewById(R.id.rb_day)).setChecked(true);
        assertEquals("250", total.getText().toString());
        renew.findViewById(R.id.btn_increase).performClick();
        assertEquals("500", total.getText().toString());
        renew.findViewById(R.id.dialog_renew_ok).performClick();
        AppTestSupport.waitForToast("续费成功");
        assertEquals(0, new BigDecimal("250").compareTo(AppTestSupport.balance(user)));
    }

    @Test
    public void longPressForceDeletesARentedDeviceAfterClosingItsOrderAndAHandAddedPcAtOnce() throws Exception {
        rent(2, 2, DeviceConstant.BillingTypes.TIMING.getValue(), 11);
        addMyPc();
        open(null);
        waitOnline("云电脑-04");
        waitOnline("我的电脑");
        for (String name : new String[]{"云电脑-04", "我的电脑"}) {
            // Each card is long-pressed twice. Afterwards only the force-delete dialog may be up,
            // with no connection started.
            longPress(card(name));
            longPress(card(name));
            AppTestSupport.runFor(50);
            // Only the long press's work: the device is not connected as well.
            assertFalse(spinnerShown());
            View dialog = ((DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag("force_delete_equipment_dialog")).getView();
            assertTrue(((TextView) dialog.findViewById(R.id.tv_force_delete_message)).getText().toString().contains(name));
            dialog.findViewById(R.id.tv_force_delete_confirm).performClick();
            // The PC must leave both the screen and the service.
            AppTestSupport.waitFor(name + " removed", () -> card(name) == null);
            assertNull(binder.getComputer(name));
        }
        // 1000 coins less 25 charged for the rented device's order leave 975.
        assertEquals(0, new BigDecimal("975").compareTo(AppTestSupport.balance(user)));
    }

    @Test
    public void pollingRemovesADeviceWhoseOrderEnded() {
        rent(1, 0, DeviceConstant.BillingTypes.TIMING.getValue(), 1);
        open(null);
        waitOnline("云电脑-01");
        // Closing the order on the backend is all the test does; the screen's polling must then
        // drop the card.
        AppTestSupport.closeOrders(user);
        AppTestSupport.waitFor("the card to go", () -> card("云电脑-01") == null);
    }

    @Test
    public void aTimedDeviceOfflineForFiveMinutesIsCheckedOut() throws Exception {
        rent(2, 0, DeviceConstant.BillingTypes.TIMING.getValue(), 11);
        HostStub host = BackendStub.get().host("云电脑-03");
        open(null);
        waitOnline("云电脑-03");
        // The host is stopped so it cannot answer again while its last-online time is aged.
        host.stop();
        try {
            // Five minutes since the device last answered.
            binder.getComputer("云电脑-03").lastOnLine -= 5 * 60 * 1000 + 1;
            // 5 * 60 * 1000 + 1 = 300001 ms is one millisecond past five minutes. The device is
            // then checked out and its card removed, leaving 975 coins.
            AppTestSupport.waitFor("the card to go", () -> card("云电脑-03") == null);
            assertEquals(0, new BigDecimal("975").compareTo(AppTestSupport.balance(user)));
        } finally {
            // The shared host is restarted even if the wait fails.
            host.start("127.0.0.1");
        }
    }

    @Test
    public void logoutsDeleteAllRemovesRentedDevicesAndKeepsHandAddedOnes() throws Exception {
        rent(1, 0, DeviceConstant.BillingTypes.TIMING.getValue(), 1);
        addMyPc();
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        // Fetching the order list through the binder before logout puts the rented device into the
        // service, so delete-all has something to remove.
        binder.getDeviceOrderInfoList(() -> fetched.set(true));
        AppTestSupport.waitFor("rented devices", () -> fetched.get() != null);
        UserManager.logout();

        // extra_delete_all makes the screen drop rented devices on open. Once the hand-added PC
        // shows, runFor gives removal time before the checks.
        open(new Intent().putExtra("extra_delete_all", true));
        AppTestSupport.waitFor("my PC", () -> card("我的电脑") != null);
        AppTestSupport.runFor(300);
        assertNull(card("云电脑-01"));
        assertNull(binder.getComputer("云电脑-01"));
        assertNotNull(binder.getComputer("我的电脑"));
    }
}
