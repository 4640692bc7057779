/*
 * Drives the launcher screen against the shared backend. It covers the four home cards, where a
 * tap on an unselected card only selects it and a tap on the selected one opens its screen. It
 * also covers the activity card, which depends on the backend's running-activity flag, the notice
 * dialog, a logged-in balance and the microphone toggle kept across restarts. The drawer links,
 * the about page and the background picker are tested too. Each test calls start, which builds the
 * activity and caches it with its controller and card container for the helpers.
 */
package com.limelight.moonlight;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.limelight.AppTestSupport;
import com.limelight.R;
import com.limelight.StubsTestRunner;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.ui.activity.AboutUsActivity;
import com.limelight.moonlight.ui.activity.ActivityCenterActivity;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.moonlight.ui.activity.EquipmentSelectionActivity;
import com.limelight.moonlight.ui.activity.PersonalCenterActivity;
import com.limelight.preferences.StreamSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubsTestRunner.class)
public class MainActivityTest {
    /**
     * Bytes of a small PNG image, registered with the content resolver as the picked file in the
     * background test.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /**
     * Set by start(), which every test calls before using these fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewGroup cards;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
    }

    /**
     * setup() takes the activity through create to resume. The controller is kept so a test can
     * drive later lifecycle steps, as the notice test does.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        cards = activity.findViewById(R.id.ll_card_content);
    }

    /**
     * Each call consumes one intent from the shadow's queue. A null result right after a tap
     * therefore proves that the tap opened nothing.
     */
    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsFourCardsAndNoBalanceWhenLoggedOut() {
        start();
        // Only children that contain the card item view are counted.
        int shown = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            shown += cards.getChildAt(i).findViewById(R.id.fl_equipment_card_item) != null ? 1 : 0;
        }
        assertEquals(4, shown);
        assertEquals("0.00", AppTestSupport.text(activity, R.id.tv_my_gold_coins));
        assertEquals("设备列表", AppTestSupport.text(activity, R.id.tv_equipment_list));
    }

    @Test
    public void firstTapSelectsACardAndTappingTheSelectedCardOpensItsScreen() {
        start();
        // Card 0 opens its screen on the first tap, so it starts out selected.
        cards.getChildAt(0).performClick();
        assertEquals(EquipmentListActivity.class.getName(), opened());

        // This first tap on card 1 only selects it and swaps the caption; the second tap on the
        // same card opens its screen.
        cards.getChildAt(1).performClick();
        assertEquals("设备购买", AppTestSupport.text(activity, R.id.tv_equipment_list));
        assertTrue(cards.getChildAt(1).isSelected());
        assertNull(opened());
        cards.getChildAt(1).performClick();
        assertEquals(EquipmentSelectionActivity.class.getName(), opened());

        cards.getChildAt(2).performClick();
        assertEquals("编辑账户信息/修改密码/绑定手机号/邮箱/实名认证",
                AppTestSupport.text(activity, R.id.tv_equipment_list_explanation));
        cards.getChildAt(2).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), opened());
    }

    @Test
    public void activityCardShowsTheServicesActivityAndItsImageOpensTheLink() {
        start();
        // Selects the activity card, so the following taps act on it as the selected card.
        cards.getChildAt(3).performClick();
        // The backend's activity flag is shared by all tests, so it is restored in finally even if
        // the toast never comes.
        BackendStub.get().setActivityRunning(false);
        try {
            cards.getChildAt(3).performClick();
            AppTestSupport.waitForToast("暂无活动");
        } finally {
            BackendStub.get().setActivityRunning(true);
        }
        // The refused tap must not have started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
        cards.getChildAt(3).performClick();
        Intent[] started = new Intent[1];
        AppTestSupport.waitFor("activity centre", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ActivityCenterActivity.class.getName(), started[0].getComponent().getClassName());

        // The activity centre is built from the exact intent that was started, so it receives what
        // the main screen put in it.
        ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class, started[0]).setup().get();
        ImageView image = center.findViewById(R.id.iv_activity);
        // The image loads asynchronously, so the click waits until a drawable is set.
        AppTestSupport.waitFor("activity image", () -> image.getDrawable() != null);
        image.performClick();
        Intent link = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/activity/detail"));
    }

    @Test
    public void noticeButtonShowsTheLatestNotice() {
        start();
        // The notice arrives only after the screen is left and its state saved.
        synchronized (BackendStub.get()) {
            activity.findViewById(R.id.btn_notice).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().saveInstanceState(new Bundle());
        }
        // Passes only once the fragment tagged notice_dialog exists, has a view, and its content
        // text starts with the expected greeting.
        AppTestSupport.waitFor("notice", () -> {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("notice_dialog");
            View view = dialog == null ? null : dialog.getView();
            return view != null && ((TextView) view.findViewById(R.id.tv_notice_content)).getText().toString()
                    .startsWith("欢迎使用云电脑");
        });
        // The screen is resumed so the dialog window is laid out, and runFor gives layout time
        // before its width is measured.
        controller.start().resume();
        AppTestSupport.runFor(50);
        // As wide as its layout, not squeezed to its title.
        DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("notice_dialog");
        // 300 dp is converted to pixels with the density, for example 600 px at a density of 2.
        float density = activity.getResources().getDisplayMetrics().density;
        assertTrue(notice.getDialog().getWindow().getDecorView().getWidth() >= 300 * density);
    }

    @Test
    public void showsTheBalanceOfTheLoggedInUser() {
        // Login and coins come before start, so the screen loads this user's balance. 100 coins
        // show with two decimals as 100.00.
        UserInfo user = AppTestSupport.registerAndLogin("home");
        AppTestSupport.addCoins(user, 100);
        start();
        AppTestSupport.waitFor("balance", () -> "100.00".equals(AppTestSupport.text(activity, R.id.tv_my_gold_coins)));
    }

    @Test
    public void microphoneButtonTogglesAndIsKeptAcrossRestarts() {
        start();
        View mic = activity.findViewById(R.id.btn_microphone);
        // The microphone state is read from the button's content description, which switches
        // between the enabled and disabled strings.
        assertEquals(activity.getString(R.string.mic_enabled), mic.getContentDescription());
        mic.performClick();
        assertEquals(activity.getString(R.string.mic_disabled), mic.getContentDescription());

        // A freshly built activity must show the disabled state, so the choice has to be
        // persisted, not held by the first instance.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.mic_disabled),
                restarted.findViewById(R.id.btn_microphone).getContentDescription());
    }

    @Test
    public void drawerEntriesOpenTheirPages() {
        start();
        // Opens the drawer first. Each entry's intent is then popped right after its tap, so every
        // assertion sees only that entry's intent.
        activity.findViewById(R.id.btn_menu).performClick();
        activity.findViewById(R.id.ll_customer_service).performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals("qm.qq.com", service.getData().getHost());
        activity.findViewById(R.id.ll_official_website).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_manual_help).performClick();
        assertEquals("flowus.cn", shadowOf(activity).getNextStartedActivity().getData().getHost());

        activity.findViewById(R.id.ll_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the started intent, and its preference fragment is
        // found by container id.
        StreamSettingsActivity settingsScreen = Robolectric.buildActivity(StreamSettingsActivity.class, settings).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentById(R.id.stream_settings);
        assertNotNull(fragment.findPreference("checkbox_enable_mic"));
        assertNotNull(fragment.findPreference("list_resolution"));
    }

    @Test
    public void aboutUsOpensTheIcpPageAndSharesTheDisplayMetrics() {
        start();
        activity.findViewById(R.id.ll_about_us).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutUsActivity aboutScreen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();

        aboutScreen.findViewById(R.id.tv_icp).performClick();
        assertEquals("beian.miit.gov.cn", shadowOf(aboutScreen).getNextStartedActivity().getData().getHost());

        aboutScreen.findViewById(R.id.tv_export_log).performClick();
        // The started intent carries the send intent as its EXTRA_INTENT. Its stream must be a
        // file-provider URI, and the metrics file must already exist in the cache directory.
        Intent share = shadowOf(aboutScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.limelight.fileprovider", file.getAuthority());
        assertTrue(new File(aboutScreen.getCacheDir(), "display_metrics_log.txt").length() > 0);
    }

    /**
     * Native graphics mode is used so the picked PNG is really decoded into a bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeBackgroundAppliesThePickedImage() {
        start();
        activity.findViewById(R.id.ll_change_background).performClick();
        // The picker is started for a result, so it is read from the for-result queue; the
        // GET_CONTENT request sits in its EXTRA_INTENT.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent request = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        Uri picked = Uri.parse("content://media/picked.png");
        // Registers the PNG bytes under the picked URI, so the activity can open them through the
        // content resolver when the result arrives.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
        // Delivers RESULT_OK with the picked URI, as if the user had chosen the image.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);

        // A new activity also shows a bitmap background, so the picked image is kept across
        // restarts.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(again.get().getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }
}
