/*
 * Drives the personal centre under Robolectric against the shared BackendStub, covering
 * registration, login, password recovery, profile edits, logout, real-name checks, bills, code
 * redemption and manuals. The activity holds one fragment at a time in its content container;
 * content() returns that fragment's view, and type and click act only inside it, so they fail
 * while no fragment is shown. Menu entries live on the activity and are clicked through open(),
 * which then gives the fragment time to switch. Names, codes and users must be unique per test,
 * because BackendStub keeps them for as long as the JVM runs.
 */
package com.limelight.moonlight.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.limelight.AppTestSupport;
import com.limelight.R;
import com.limelight.StubsTestRunner;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.service.PaySerivice;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.moonlight.ui.activity.PersonalCenterActivity;
import com.limelight.moonlight.ui.fragment.LoginFragment;
import com.limelight.moonlight.ui.fragment.PersonalCenterUserInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubsTestRunner.class)
public class PersonalCenterActivityTest {
    private PersonalCenterActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
    }

    private void start() {
        activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Lets the initial fragment appear; the first one is the login screen when nobody is
        // logged in.
        AppTestSupport.runFor(50);
    }

    private View content() {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_container);
        // Null between fragment changes, which lets the waits below poll it without failing.
        return fragment == null ? null : fragment.getView();
    }

    private void type(int id, String text) {
        ((EditText) content().findViewById(id)).setText(text);
    }

    private void click(int id) {
        content().findViewById(id).performClick();
    }

    private void open(int menuId) {
        activity.findViewById(menuId).performClick();
        AppTestSupport.runFor(50);
    }

    /**
     * Answers the input dialogs in turn.
     */
    private void answerDialog(String text) {
        // Profile edits open one input dialog after another under the same tag, so each answer
        // waits for the next dialog before filling it.
        AppTestSupport.waitFor("input dialog", () -> activity.getFragmentManager().findFragmentByTag("add_input_dialog") != null);
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("add_input_dialog")).getView();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.runFor(50);
    }

    @Test
    public void registerThenLoginFromTheCentre() {
        start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_container) instanceof LoginFragment);
        click(R.id.tv_no_register);
        AppTestSupport.runFor(50);
        // The time suffix keeps the name free, since registered users stay in the shared backend.
        String name = "reg" + System.nanoTime();
        type(R.id.et_register_account, name);
        type(R.id.et_register_password, "secret123");
        type(R.id.et_passwordValid, "secret123");
        type(R.id.et_phone, "13912345678");
        click(R.id.btn_register);
        // A successful registration returns to the login fragment, and the wait ends once its
        // button exists.
        AppTestSupport.waitFor("login screen", () -> content() != null && content().findViewById(R.id.btn_login) != null);

        type(R.id.et_login_account, name);
        type(R.id.et_login_password, "secret123");
        click(R.id.btn_login);
        AppTestSupport.waitFor("account screen", () -> activity.getFragmentManager()
                .findFragmentById(R.id.content_container) instanceof PersonalCenterUserInfoFragment);
        assertEquals(name, UserManager.getUserInfo().getUsername());
    }

    @Test
    public void registrationChecksItsFieldsAndRefusesATakenName() {
        UserInfo existing = AppTestSupport.registerAndLogin("taken");
        // Logs out again so the centre opens on the login screen, while the account still takes
        // the name.
        UserManager.logout();
        start();
        click(R.id.tv_no_register);
        AppTestSupport.runFor(50);
        type(R.id.et_register_account, existing.getUsername());
        type(R.id.et_register_password, "onlyletters");
        click(R.id.btn_register);
        // The password rule is checked first and on the device, so a letters-only password fails
        // before the other fields are looked at.
        assertEquals("密码必须至少8位，且包含字母和数字", AppTestSupport.latestToast());
        type(R.id.et_register_password, "secret123");
        type(R.id.et_passwordValid, "secret124");
        click(R.id.btn_register);
        assertEquals("密码和确认密码不一致", AppTestSupport.latestToast());
        type(R.id.et_passwordValid, "secret123");
        type(R.id.et_email, "not-an-email");
        click(R.id.btn_register);
        assertEquals("邮箱格式不正确", AppTestSupport.latestToast());
        // An empty e-mail is accepted; only a malformed one is refused.
        type(R.id.et_email, "");
        type(R.id.et_phone, "12345");
        click(R.id.btn_register);
        assertEquals("手机号格式不正确", AppTestSupport.latestToast());
        type(R.id.et_phone, "");
        click(R.id.btn_register);
        // All local checks pass here, so the request reaches BackendStub, which refuses the
        // existing name and whose message the app shows after its own prefix.
        AppTestSupport.waitForToast("注册失败：用户名已存在");
    }

    @Test
    public void failedLoginsGiveTheirMessageAndTurnTheButtonRedUntilTyping() {
        UserInfo user = AppTestSupport.registerAndLogin("login");
        UserManager.logout();
        start();
        TextView button = content().findViewById(R.id.btn_login);
        type(R.id.et_login_account, user.getUsername());
        type(R.id.et_login_password, "short");
        click(R.id.btn_login);
        // Fails the local password rule, so no request is sent.
        assertEquals("密码必须至少8位，且包含字母和数字", AppTestSupport.latestToast());

        type(R.id.et_login_password, "wrongpass1");
        click(R.id.btn_login);
        AppTestSupport.waitForToast("密码错误");
        // A wrong password makes the button show the error text.
        assertEquals(activity.getString(R.string.login_button_error), button.getText().toString());
        type(R.id.et_login_account, "nobody" + System.nanoTime());
        // Typing in the account field puts the normal label back.
        assertEquals("登录", button.getText().toString());
        click(R.id.btn_login);
        AppTestSupport.waitForToast("用户不存在");
    }

    @Test
    public void forgottenPasswordIsReplacedWhenTheIdentityMatches() {
        UserInfo user = AppTestSupport.registerAndLogin("forget");
        UserManager.logout();
        start();
        click(R.id.btn_forget_password);
        AppTestSupport.runFor(50);
        type(R.id.et_forget_username, user.getUsername());
        type(R.id.et_forget_new_password, "renewed123");
        // BackendStub accepts only the account's phone or e-mail as identity, so this number is
        // refused.
        type(R.id.et_forget_identity_info, "13000000000");
        click(R.id.btn_forget_confirm);
        AppTestSupport.waitForToast("身份信息不匹配");
        type(R.id.et_forget_identity_info, user.getEmail());
        click(R.id.btn_forget_confirm);
        AppTestSupport.waitForToast("修改成功");

        // After the reset the login fields are found in the current content, and the new password
        // is accepted there.
        type(R.id.et_login_account, user.getUsername());
        type(R.id.et_login_password, "renewed123");
        click(R.id.btn_login);
        AppTestSupport.waitForToast("登录成功!");
    }

    @Test
    public void changesAreCheckedAgainstTheOldValueAndKeptOnlyOnSuccess() {
        UserInfo user = AppTestSupport.registerAndLogin("edit");
        start();
        click(R.id.ll_modify_email);
        // The first answer is the current value and the second the new one; a wrong current value
        // is refused and the stored e-mail is left unchanged.
        answerDialog("wrong@example.com");
        answerDialog("new@example.com");
        AppTestSupport.waitForToast("修改失败：原信息不正确");
        assertEquals(user.getEmail(), UserManager.getUserInfo().getEmail());

        click(R.id.ll_modify_email);
        answerDialog(user.getEmail());
        answerDialog("new@example.com");
        AppTestSupport.waitForToast(activity.getString(R.string.user_center_update_success));
        assertEquals("new@example.com", UserManager.getUserInfo().getEmail());

        click(R.id.ll_modify_account);
        // Changing the account asks for a single answer, the new name.
        answerDialog(user.getUsername() + "x");
        AppTestSupport.waitForToast(activity.getString(R.string.user_center_update_success));
        assertEquals(user.getUsername() + "x", UserManager.getUserInfo().getUsername());
    }

    @Test
    public void logoutClearsTheLoginAndSendsTheDeviceListItsDeleteAll() {
        AppTestSupport.registerAndLogin("logout");
        start();
        click(R.id.btn_logout);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquipmentListActivity.class.getName(), intent.getComponent().getClassName());
        // The device list is opened with extra_delete_all set, and the centre closes itself.
        assertTrue(intent.getBooleanExtra("extra_delete_all", false));
        assertFalse(UserManager.isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realNameVerificationShowsTheStateAndVerifiesACorrectIdNumber() {
        AppTestSupport.registerAndLogin("realname");
        start();
        open(R.id.menu_real_name);
        // The failed state is what a user who has not been verified sees.
        AppTestSupport.waitFor("state", () -> content().findViewById(R.id.ll_certification_failed).getVisibility() == View.VISIBLE);
        type(R.id.et_real_name, "张三");
        // The check character does not match: the weighted sum of the first 17 digits is 190, 190
        // mod 11 is 3, and that gives 9 rather than 4.
        type(R.id.et_identify_num, "110105199003071234");
        click(R.id.btn_go_authenticate);
        AppTestSupport.waitForToast("认证失败，信息不正确。");
        // Here the weighted sum is 167, 167 mod 11 is 2, and position 2 of the check table is X,
        // so the number passes.
        type(R.id.et_identify_num, "11010519491231002X");
        click(R.id.btn_go_authenticate);
        AppTestSupport.waitForToast("认证成功");
        assertEquals(View.VISIBLE, content().findViewById(R.id.ll_certification_successful).getVisibility());
        assertEquals(View.GONE, content().findViewById(R.id.ll_certification_failed).getVisibility());
    }

    @Test
    public void billsListOrdersRechargesAndCouponsOrTheEmptyState() {
        UserInfo user = AppTestSupport.registerAndLogin("bills");
        start();
        open(R.id.menu_bill_detail);
        AppTestSupport.runFor(500);
        // A new user has no orders, recharges or coupons, so the empty state shows.
        assertEquals(View.VISIBLE, content().findViewById(R.id.tv_no_order).getVisibility());

        AppTestSupport.addCoins(user, 300);
        AtomicBoolean paid = new AtomicBoolean();
        // Creates an unpaid recharge record through the app's own payment service; only its
        // success callback is awaited.
        new PaySerivice().aliPay(user.getUserId(), 1L, 1, new PaySerivice.AliPayCallBack() {
            @Override
            public void onSuccess(String order) {
                paid.set(true);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        assertEquals(Boolean.TRUE, AppTestSupport.allocate(user, 2, 2, 2, 12));
        AppTestSupport.waitFor("payment", paid::get);

        open(R.id.menu_redeem_coins);
        // Switching to another menu and back makes the bill list load again.
        open(R.id.menu_bill_detail);
        ListView list = content().findViewById(R.id.orderDetialList);
        AppTestSupport.waitFor("bills", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, content().findViewById(R.id.tv_no_order).getVisibility());
        String rows = String.join("|", AppTestSupport.visibleTexts(list.getAdapter().getView(0, null, list))) + "|"
                + String.join("|", AppTestSupport.visibleTexts(list.getAdapter().getView(1, null, list))) + "|"
                + String.join("|", AppTestSupport.visibleTexts(list.getAdapter().getView(2, null, list)));
        assertTrue(rows, rows.contains("云电脑-04") && rows.contains("包天") && rows.contains("未支付") && rows.contains("300"));
        // The order keeps its device taken in the shared backend unless it is closed here.
        AppTestSupport.closeOrders(user);
    }

    @Test
    public void aCodeIsRedeemedOnceAndUnknownOrEmptyCodesAreRefused() {
        UserInfo user = AppTestSupport.registerAndLogin("redeem");
        // Codes are stored in upper case and spent for good, so the user id in the name gives each
        // run its own code.
        BackendStub.get().addCode("ONCE" + user.getUserId(), 50);
        start();
        open(R.id.menu_redeem_coins);
        click(R.id.btn_ok);
        // An empty code is refused on the device with a local string, before any request is sent.
        assertEquals(activity.getString(R.string.user_center_redeem_code_empty), AppTestSupport.latestToast());
        // A lower-case entry still matches, because BackendStub trims and upper-cases the code
        // before looking it up.
        type(R.id.et_activate_code, "once" + user.getUserId());
        click(R.id.btn_ok);
        AppTestSupport.waitForToast("兑换成功，获得 50 金币");
        type(R.id.et_activate_code, "ONCE" + user.getUserId());
        click(R.id.btn_ok);
        // A spent code stays stored with a negated amount, so a second use finds it already used.
        AppTestSupport.waitForToast("兑换码已被使用");
        type(R.id.et_activate_code, "NOSUCHCODE");
        click(R.id.btn_ok);
        AppTestSupport.waitForToast("兑换码不存在");
        // A refused code is kept to be corrected; only a redeemed one is cleared.
        assertEquals("NOSUCHCODE", ((EditText) content().findViewById(R.id.et_activate_code)).getText().toString());
    }

    @Test
    public void manualsAreListedAndOpenTheirPage() {
        start();
        open(R.id.menu_operation_manual);
        ListView list = content().findViewById(R.id.operation_list);
        // BackendStub lists three manuals with ids 1 to 3.
        AppTestSupport.waitFor("manuals", () -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Position 1 is the manual with id 2, whose page is opened through a view intent.
        assertTrue(page.getDataString().endsWith("/manual/2"));
    }
}
