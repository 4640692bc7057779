/*
 * Drives the equipment selection screen under Robolectric against the in-process BackendStub and
 * checks what it shows and sends. Each test builds the activity through start(), which waits until
 * the groups and coin packages have loaded, then clicks views by id and reads their text.
 * BackendStub is a single shared instance, so users, orders and the maintenance flag live on from
 * one test to the next; tearDown turns maintenance off and closes the logged-in user's orders so
 * that later tests find the devices free again. The helpers read and click through the activity
 * field, so start() or an assignment to it must come first.
 */
package com.limelight.moonlight.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.limelight.AppTestSupport;
import com.limelight.R;
import com.limelight.StubsTestRunner;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.moonlight.ui.activity.EquipmentSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;


import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubsTestRunner.class)
public class EquipmentSelectionActivityTest {
    /**
     * The screen under test; text, click, group and confirmStart all act on it, so it must be set
     * before any of them runs.
     */
    private EquipmentSelectionActivity activity;
    /**
     * Set only by tests that log in; tearDown closes this user's orders, which frees the rented
     * devices for the following tests.
     */
    private UserInfo user;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
    }

    @After
    public void tearDown() {
        // The flag is kept by the shared BackendStub instance, so it would otherwise make every
        // later test's calls fail too.
        BackendStub.get().setMaintenance(false);
        if (user != null) {
            AppTestSupport.closeOrders(user);
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(EquipmentSelectionActivity.class).setup().get();
        // Groups and coin packages arrive asynchronously; three price rows match the three groups
        // seeded in BackendStub, and a set adapter shows that the coin grid has loaded.
        AppTestSupport.waitFor("selection and coin packages", () ->
                ((ViewGroup) activity.findViewById(R.id.ll_card_price_content)).getChildCount() >= 3
                        && ((GridView) activity.findViewById(R.id.glodenCoinsGridView)).getAdapter() != null);
    }

    private String text(int id) {
        return AppTestSupport.text(activity, id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Selects a device group by its position among the rows of the price content, in the order
     * BackendStub seeds them.
     */
    private void group(int index) {
        ((ViewGroup) activity.findViewById(R.id.ll_card_price_content)).getChildAt(index).performClick();
    }

    /**
     * The start button first opens a summary dialog; the order is only requested once its positive
     * button is clicked.
     */
    private void confirmStart() {
        click(R.id.btn_start);
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theSelectionShowsGroupsOperatorsBitratesAndTheCostOfEachBillingType() {
        start();
        View firstGroup = ((ViewGroup) activity.findViewById(R.id.ll_card_price_content)).getChildAt(0);
        // The first group has two devices and neither has an order, so two are reported free.
        assertEquals("[标准型, 该型号还剩：, 2,  台]", AppTestSupport.visibleTexts(firstGroup).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_operator_dx).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_operator_yd).getVisibility());
        // The first group's devices use operators 0 and 1 only, so the third operator's view is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_operator_ld).getVisibility());
        // The default is hourly billing: BackendStub prices the first group's first bitrate at 10
        // coins an hour and 500 coins a week.
        assertEquals("10", text(R.id.tv_cost));
        assertEquals("金币/小时", text(R.id.tv_cost_unit));
        click(R.id.tv_billed_by_week);
        assertEquals("500", text(R.id.tv_cost));
        assertEquals("金币", text(R.id.tv_cost_unit));
        ((ViewGroup) activity.findViewById(R.id.ll_card_bitrate_content)).getChildAt(1).performClick();
        // The second bitrate of the same group costs 750 coins a week, so the week type stays
        // selected when the bitrate changes.
        assertEquals("750", text(R.id.tv_cost));
        // A chosen operator and bitrate stay while the page scrolls.
        click(R.id.tv_operator_yd);
        AppTestSupport.runFor(300);
        // The page's scroll container is the grandparent of the selector layout.
        View page = (View) activity.findViewById(R.id.ll_equipment_selector).getParent().getParent();
        page.scrollBy(0, 50);
        // The window tells its scroll listeners when it next draws, which Robolectric does not do.
        ReflectionHelpers.callInstanceMethod(page.getViewTreeObserver(), "dispatchOnScrollChanged");
        AppTestSupport.runFor(400);
        assertTrue(page.getScrollY() > 0);
        // The blue ripple background marks the operator that is selected.
        assertEquals(R.drawable.btn_bg_ripple_radius_6_blue, shadowOf(activity.findViewById(R.id.tv_operator_yd).getBackground()).getCreatedFromResId());
        assertEquals("750", text(R.id.tv_cost));

        group(1);
        // The second group's devices use operators 0 and 2, so the third operator appears and the
        // second one is hidden; its only bitrate is 30.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_operator_ld).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_operator_yd).getVisibility());
        assertEquals("30Mbps", ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_card_bitrate_content)).getChildAt(0)).getText());
        group(2);
        // The third group has prices but no devices, and the screen shows its empty state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nothing).getVisibility());
    }

    @Test
    public void aFailedLoadIsRetriedThenReported() {
        // While the flag is on, every API call answers code 503 with this message.
        BackendStub.get().setMaintenance(true);
        activity = Robolectric.buildActivity(EquipmentSelectionActivity.class).setup().get();
        AppTestSupport.waitForToast("系统维护中，请稍后再试");
        // Nothing loaded, so no group rows are built and payment stays disabled.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_card_price_content)).getChildCount());
        assertTrue(!activity.findViewById(R.id.btn_confirm_payment).isEnabled());
    }

    @Test
    public void startingNeedsALoginAndAFreeDevice() {
        start();
        click(R.id.btn_start);
        // With no login, the start button is refused before any device is looked for.
        assertEquals(activity.getString(R.string.user_center_login_required), AppTestSupport.latestToast());

        user = AppTestSupport.registerAndLogin("store");
        // The third group has no devices, so even a logged-in user cannot start one.
        group(2);
        click(R.id.btn_start);
        assertEquals(activity.getString(R.string.equipment_start_no_capacity), AppTestSupport.latestToast());
    }

    @Test
    public void startingAllocatesADeviceAndOpensTheDeviceList() {
        user = AppTestSupport.registerAndLogin("store");
        start();
        // A new user has no coins, and this works only because hourly billing takes nothing up
        // front; BackendStub charges only the prepaid types when it allocates.
        confirmStart();
        Intent[] opened = new Intent[1];
        // The started intent is captured inside the wait, since polling consumes it.
        AppTestSupport.waitFor("device list", () -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(activity.getString(R.string.equipment_start_success), AppTestSupport.latestToast());
        assertEquals(EquipmentListActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());

        EquipmentListActivity list = Robolectric.buildActivity(EquipmentListActivity.class, opened[0]).setup().get();
        AppTestSupport.waitFor("the rented device", () -> AppTestSupport.visibleTexts(
                list.findViewById(R.id.ll_card_equipment_content)).contains("云电脑-01"));

        // The operator's one device is now taken.
        EquipmentSelectionActivity again = Robolectric.buildActivity(EquipmentSelectionActivity.class).setup().get();
        activity = again;
        // Only the groups are awaited here; the coin grid plays no part in the check that follows.
        AppTestSupport.waitFor("selection", () -> ((ViewGroup) again.findViewById(R.id.ll_card_price_content)).getChildCount() >= 3);
        click(R.id.btn_start);
        assertEquals(activity.getString(R.string.equipment_start_no_capacity), AppTestSupport.latestToast());
    }

    @Test
    public void aPrepaidTypeNeedsEnoughCoins() {
        user = AppTestSupport.registerAndLogin("store");
        start();
        // A day costs 100 coins, and a newly registered user has a balance of zero, so the
        // allocation is refused.
        click(R.id.tv_billed_by_day);
        confirmStart();
        AppTestSupport.waitForToast("金币不足，请先充值");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void coinPackagesArePaidThroughWeChatOrAlipayWhichAddNothingUnpaid() {
        user = AppTestSupport.registerAndLogin("coins");
        start();
        GridView grid = activity.findViewById(R.id.glodenCoinsGridView);
        // BackendStub seeds four coin packages.
        assertEquals(4, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        click(R.id.btn_confirm_payment);
        AppTestSupport.runFor(50);
        View order = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("order_info_dialog")).getView();
        // Position 1 is the package of 500 coins priced at 50.00 with 50 coins given on top.
        assertEquals("500 （赠50）", ((TextView) order.findViewById(R.id.tv_gold_coin)).getText().toString());
        order.findViewById(R.id.number_seekbar_add).performClick();
        // Adding one raises the quantity to 2, so the total is 2 × 50.00, shown as 100.
        assertEquals("100", ((TextView) order.findViewById(R.id.tv_total)).getText().toString());
        order.findViewById(R.id.btn_wx).performClick();
        assertEquals("请先安装微信客户端", AppTestSupport.latestToast());

        click(R.id.btn_confirm_payment);
        AppTestSupport.runFor(50);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("order_info_dialog")).getView()
                .findViewById(R.id.btn_zfb).performClick();
        AppTestSupport.runFor(500);
        // The PayTask class used here always answers not paid, and BackendStub records each
        // recharge as unpaid, so the balance stays at zero.
        assertEquals(0, AppTestSupport.balance(user).signum());
    }

    @Test
    public void agreementsShowTheirPages() {
        start();
        click(R.id.tv_user_agreement);
        AppTestSupport.runFor(50);
        // Both agreements open in the same dialog tag, so the second lookup finds the dialog
        // opened afterwards.
        View rules = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("rules_dialog")).getView();
        assertEquals("用户协议", ((TextView) rules.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((TextView) rules.findViewById(R.id.tv_gold_coin_rules_content)).getText().toString().contains("金币"));
        rules.findViewById(R.id.dialog_gold_coin_rules_cancel).performClick();
        AppTestSupport.runFor(50);
        click(R.id.tv_privacy_agreement);
        AppTestSupport.runFor(50);
        rules = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("rules_dialog")).getView();
        assertTrue(((TextView) rules.findViewById(R.id.tv_gold_coin_rules_content)).getText().toString().contains("实名信息"));
    }

    @Test
    public void showsTheBalanceOfTheLoggedInUser() {
        user = AppTestSupport.registerAndLogin("store");
        AppTestSupport.addCoins(user, 250);
        start();
        // Balances keep two decimal places, and adding the integer 250 to 0.00 keeps that scale,
        // which gives 250.00.
        AppTestSupport.waitFor("balance", () -> "250.00".equals(text(R.id.tv_my_gold_coins)));
    }
}
