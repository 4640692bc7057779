/*
 * Drives the home screen: a horizontally scrolling row of four feature cards that snaps to the
 * nearest card, a right-side drawer menu, a microphone toggle kept in default shared preferences,
 * and balance and app-update checks. It also lets the user add a streaming host by typing its
 * address. onCreate runs an update check when a network is present, then builds the views,
 * attaches listeners, loads data and binds the computer manager service. Manual additions go from
 * the UI thread through a blocking queue to a worker thread that starts once the service connects;
 * the worker calls the binder's blocking add and reports the result in a toast on the UI thread.
 * Scroll snapping, card clicks and the two text views under the row all share the selected card
 * index.
 */
package com.limelight.moonlight;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.limelight.AutoUpdater;
import com.limelight.LimeLog;
import com.limelight.R;
import com.limelight.computers.ComputerManagerService;
import com.limelight.moonlight.base.BackgroundManager;
import com.limelight.moonlight.base.BaseActivity;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.constant.DeviceConstant;
import com.limelight.moonlight.model.adapter.HomePageCardItem;
import com.limelight.moonlight.model.entity.AppUpdate;
import com.limelight.moonlight.model.entity.DeviceOrderInfo;
import com.limelight.moonlight.model.entity.User;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.service.ActivityCenterService;
import com.limelight.moonlight.service.AppService;
import com.limelight.moonlight.service.NoticeService;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.ui.activity.AboutUsActivity;
import com.limelight.moonlight.ui.activity.ActivityCenterActivity;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.moonlight.ui.activity.EquipmentSelectionActivity;
import com.limelight.moonlight.ui.activity.PersonalCenterActivity;
import com.limelight.moonlight.ui.adapter.HomePageCardAdapter;
import com.limelight.moonlight.ui.dialog.InputDialogFragment;
import com.limelight.moonlight.ui.dialog.NoticeDialogFragment;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.preferences.StreamSettingsActivity;
import com.limelight.utils.MyAlertDialog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 应用程序的主页面，展示主要功能卡片和菜单
 * 包括设备列表、设备购买、个人中心和活动中心等功能入口
 */
public class MainActivity extends BaseActivity implements HomePageCardAdapter.OnCardClickListener {

    /**
     * Right-side drawer. initViews locks it closed so edge swipes cannot open it, but
     * toggleRightDrawer can still open it from code.
     */
    private DrawerLayout drawerLayout;
    private View navigationDrawer;

    private TextView btn_menu, btn_notice, btn_microphone, btn_manually_add_computer, btn_manual_help;
    LinearLayout ll_customer_service, ll_official_website, ll_about_us, ll_change_background, ll_setting;

    private TextView tv_my_gold_coins;

    private TextView tv_equipment_list;
    private TextView tv_equipment_list_explanation;

    private HorizontalScrollView hsv_card_list;
    private LinearLayout ll_card_content;
    private HomePageCardAdapter cardAdapter;
    /**
     * Card data in display order; an index into this list is the position used by snapping,
     * selection and updateEquipmentTexts.
     */
    private List<HomePageCardItem> cardItems = new ArrayList<>();
    /**
     * Card width in dp. cardWidthPx holds the pixel value computed in initViews, and all scroll
     * arithmetic uses that value.
     */
    private int cardWidth = 116;
    private int cardWidthPx;
    /**
     * Gap in dp between neighbouring cards, set as the left margin of every card after the first;
     * cardMarginPx is its pixel form.
     */
    private int cardMargin = 23;
    private int cardMarginPx;
    private SharedPreferences defaultPreferences;
    /**
     * Unbounded hand-off from handleManualAddInput on the UI thread to the manual-add worker; the
     * worker handles requests one at a time, in the order they arrive.
     */
    private final LinkedBlockingQueue<ComputerDetails> manualAddQueue = new LinkedBlockingQueue<>();
    /**
     * Worker that drains manualAddQueue; startManualAddThread replaces it and stopManualAddThread
     * sets it back to null.
     */
    private Thread manualAddThread;
    /**
     * Set from the return value of bindService, so onDestroy unbinds only when binding succeeded.
     */
    private boolean manualAddServiceBound = false;
    /**
     * Non-null only while the service is connected; both the UI-side check and the worker read it.
     */
    private ComputerManagerService.ComputerManagerBinder manualAddBinder;
    /**
     * Ties the worker's lifetime to the connection: the worker starts when the binder arrives and
     * stops when the connection is lost.
     */
    private final ServiceConnection manualAddServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            manualAddBinder = (ComputerManagerService.ComputerManagerBinder) service;
            startManualAddThread();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            manualAddBinder = null;
            // Pending requests are dropped because no binder remains to process them.
            manualAddQueue.clear();
            stopManualAddThread();
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        // The content view is set after the base initViews call, and every findViewById below
        // depends on it.
        setContentView(R.layout.activity_home_page);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationDrawer = findViewById(R.id.navigation_drawer);
        hsv_card_list = findViewById(R.id.hsv_card_list);
        ll_card_content = findViewById(R.id.ll_card_content);
        btn_menu = findViewById(R.id.btn_menu);
        btn_notice = findViewById(R.id.btn_notice);
        btn_microphone = findViewById(R.id.btn_microphone);
        btn_manually_add_computer = findViewById(R.id.btn_manually_add_computer);
        btn_manual_help = findViewById(R.id.btn_manual_help);
        tv_my_gold_coins = findViewById(R.id.tv_my_gold_coins);
        tv_equipment_list = findViewById(R.id.tv_equipment_list);
        tv_equipment_list_explanation = findViewById(R.id.tv_equipment_list_explanation);
        ll_customer_service = findViewById(R.id.ll_customer_service);
        ll_official_website = findViewById(R.id.ll_official_website);
        ll_about_us = findViewById(R.id.ll_about_us);
        ll_change_background = findViewById(R.id.ll_change_background);
        ll_setting = findViewById(R.id.ll_setting);

        // A transparent scrim keeps the home content fully visible behind the open drawer.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // At a density of 2.75, 116 dp becomes 319 px and 23 dp becomes 63 px (63.25 truncated).
        // These pixel values must exist before addCardViews and the scroll listeners use them.
        cardWidthPx = dpToPx(cardWidth);
        cardMarginPx = dpToPx(cardMargin);

        // The order matters: the adapter is built over the filled list, and addCardViews then asks
        // it for one view per item.
        initCardData();
        cardAdapter = new HomePageCardAdapter(cardItems, ll_card_content, this);
        addCardViews();
        setupScrollListener();

        View rootView = findViewById(R.id.home_root_container);
        // Pads the root by the system bar insets and consumes them, so content sits clear of the
        // status and navigation bars and child views receive no further insets.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    systemInsets.left,
                    systemInsets.top,
                    systemInsets.right,
                    systemInsets.bottom
            );
            return WindowInsetsCompat.CONSUMED;
        });
        // Runs after the views are found, because it needs btn_microphone.
        setupMicrophoneButton();

    }

    /**
     * 初始化卡片数据列表
     * 定义首页展示的四个功能卡片：设备列表、设备购买、个人中心和活动中心
     */
    private void initCardData() {
        // Clearing first stops a repeated call from doubling the list.
        cardItems.clear();
        cardItems.add(new HomePageCardItem(
                "设备列表",
                "显示所有已购买设备",
                R.drawable.icon_equipment_list,
                EquipmentListActivity.class));
        cardItems.add(new HomePageCardItem(
                "设备购买",
                "开通电竞云真机，可在菜单的设置内自定义分辨率以及刷新率",
                R.drawable.icon_equipment_selection,
                EquipmentSelectionActivity.class));
        cardItems.add(new HomePageCardItem(
                "个人中心",
                "编辑账户信息/修改密码/绑定手机号/邮箱/实名认证",
                R.drawable.icon_personal_center,
                PersonalCenterActivity.class));
        cardItems.add(new HomePageCardItem(
                "活动中心",
                "第一时间掌握星野云机最新活动资讯",
                R.drawable.icon_activity,
                ActivityCenterActivity.class));
    }

    /**
     * 将卡片数据添加到卡片容器中
     * 设置每个卡片的布局参数并添加到LinearLayout中
     */
    private void addCardViews() {

        // Clearing first lets this method run again without duplicating the cards.
        ll_card_content.removeAllViews();

        for (int i = 0; i < cardItems.size(); i++) {
            // No view is recycled; null is passed as convertView for every card.
            View cardView = cardAdapter.getView(i, null, ll_card_content);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    dpToPx(cardWidth),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // The first card gets no left margin, so card i starts at i * (cardWidthPx +
            // cardMarginPx). calculateSelectedPosition and scrollToPosition both assume this
            // offset.
            if (i > 0) {
                lp.leftMargin = cardMarginPx;
            }

            cardView.setLayoutParams(lp);
            ll_card_content.addView(cardView);
        }

        // 添加右侧填充以解决空间问题
        addPreciseRightPadding();

        // Shows the first card's title and description before any card has been snapped to.
        updateEquipmentTexts(0);
    }

    /**
     * 添加精确的右侧填充视图以确保最后一个卡片完整显示
     * 延迟计算确保视图已完成布局测量
     */
    private void addPreciseRightPadding() {
        if (hsv_card_list == null || ll_card_content == null)
            return;

        // Posted so the width is read after layout. If the scroll view still has zero width at
        // that point, no spacer is added.
        hsv_card_list.post(() -> {
            int scrollViewWidth = hsv_card_list.getWidth();
            if (scrollViewWidth <= 0)
                return;

            // Removing the spacer left by an earlier call stops repeated calls from stacking
            // spacers.
            View existing = ll_card_content.findViewWithTag("right_padding");
            if (existing != null) {
                ll_card_content.removeView(existing);
            }

            // The spacer lets the last card scroll to the left edge. With a 1080 px scroll view
            // and 319 px cards with 63 px gaps, the content is 4*319 + 3*63 = 1465 px plus a 761
            // px spacer. The maximum scroll is then 2226 - 1080 = 1146 px, which is exactly where
            // card 3 starts (3 * 382).
            int extraPadding = scrollViewWidth - cardWidthPx;
            extraPadding = Math.max(0, extraPadding);

            // A scroll view no wider than one card needs no spacer.
            if (extraPadding == 0)
                return;

            View extraSpace = new View(this);
            extraSpace.setTag("right_padding");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(extraPadding,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ll_card_content.addView(extraSpace, params);
        });
    }


    /**
     * 加载应用数据
     * 仅在网络可用时执行，包括获取最新消息通知、刷新用户余额等
     * 无网络环境将不执行数据加载
     */
    @Override
    public void loadData() {
        super.loadData();
        // With no active network nothing is requested, and the balance text keeps its previous
        // value.
        if (isConnectIsNomarl()) {
            NoticeService noticeService = new NoticeService();
            noticeService.getLatestNotice(new NoticeService.GetLatestNoticeCallback() {
                @Override
                public void onSuccess(String noticeContent) {
                    runOnUiThread(() -> {
                    });
                }
            });
            // Because onResume also calls loadData, the balance is fetched again each time the
            // screen returns.
            refreshUserBalance();
        }
    }

    /**
     * 设置界面交互监听器
     * 配置所有按钮的点击事件处理，包括菜单导航和功能入口按钮等
     */
    @Override
    public void setupListener() {
        super.setupListener();

        if (btn_menu != null) {
            // The menu button is the only control here that opens the drawer, since swiping is
            // locked.
            btn_menu.setOnClickListener(v -> toggleRightDrawer());
        }
        if (btn_notice != null) {
            btn_notice.setOnClickListener(view -> NoticeDialogFragment.show(getFragmentManager()));
        }
        if (ll_customer_service != null) {
            ll_customer_service.setOnClickListener(view -> {
                // The link opens in whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://qm.qq.com/cgi-bin/qm/qr?_wv=1027&k=YOUR_GROUP_KEY&authKey=YOUR_AUTH_KEY&noverify=0&group_code=YOUR_GROUP_CODE"));
                startActivity(intent);
            });
        }
        if (ll_official_website != null) {
            ll_official_website.setOnClickListener(view -> {
                // The link opens in whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cloudpc.example"));
                startActivity(intent);
            });
        }
        if (ll_about_us != null) {
            ll_about_us.setOnClickListener(view -> {
                Intent intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
            });
        }
        if (ll_change_background != null) {
            // onActivityResult matches request code 1001 and hands the picked image to
            // BackgroundManager.
            ll_change_background.setOnClickListener(view -> BackgroundManager.openBackgroundPicker(this,
                    1001));
        }
        if (btn_manually_add_computer != null) {
            // The dialog passes the entered text to handleManualAddInput.
            btn_manually_add_computer.setOnClickListener(view -> InputDialogFragment.show(getFragmentManager(),
                    getString(R.string.input_dialog_hint_manual_ip),
                    this::handleManualAddInput));
        }
        if (btn_manual_help != null) {
            btn_manual_help.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://flowus.cn/example-user/share/00000000-0000-0000-0000-000000000000"));
                startActivity(intent);
            });
        }
        if (ll_setting != null) {
            ll_setting.setOnClickListener(v -> {
                Intent intent = new Intent(this, StreamSettingsActivity.class);
                startActivity(intent);
            });
        }
        if (tv_my_gold_coins != null) {
            tv_my_gold_coins.setOnClickListener(v -> {

            });
        }

        setupDrawerMenuActions();
    }

    private void setupDrawerMenuActions() {
    }

    /**
     * Runs on the UI thread, so it only validates the input and enqueues it; no network work
     * happens here. Input entered before the service connects is refused rather than queued.
     */
    private void handleManualAddInput(String input) {
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(this, R.string.addpc_enter_ip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (manualAddBinder == null) {
            Toast.makeText(this, "服务初始化中，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each request carries an order record tagged as manual billing, ongoing and started now.
        // The user id is set only when a user is logged in and their info is stored.
        ComputerDetails details = new ComputerDetails();
        details.orderInfo = new DeviceOrderInfo();
        // Only the trimmed raw text is stored here; processManualAddRequest parses it into
        // manualAddress later.
        details.inputPublicAddress = input.trim();
        if (UserManager.isLoggedIn() && UserManager.getUserInfo() != null) {
            details.orderInfo.setUserId(UserManager.getUserInfo().getUserId());
        }
        details.orderInfo.setBillingType(DeviceConstant.BillingTypes.Manual.getValue());
        details.orderInfo.setStartedAt(new Date());
        details.orderInfo.setStatus(DeviceConstant.OrderStatus.ONGOING.getValue());
        // This toast confirms the request was accepted before the outcome is known;
        // processManualAddRequest shows a second toast with the result.
        Toast.makeText(this, R.string.msg_add_pc, Toast.LENGTH_SHORT).show();
        // offer on an unbounded LinkedBlockingQueue does not block or reject for lack of space.
        manualAddQueue.offer(details);
    }

    /**
     * Stopping any earlier worker first keeps a reconnect from leaving two consumers on the same
     * queue.
     */
    private void startManualAddThread() {
        stopManualAddThread();
        manualAddThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // take blocks until a request arrives; interrupting the thread wakes it with
                    // InterruptedException.
                    ComputerDetails details = manualAddQueue.take();
                    processManualAddRequest(details);
                } catch (InterruptedException e) {
                    // Restoring the flag before leaving keeps the interrupt visible to the loop
                    // condition.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }, "ManualAddComputer");
        manualAddThread.start();
    }

    /**
     * Interrupts the worker and waits for it to exit, so no request is in progress once this
     * returns. Because it runs on the UI thread, the wait lasts as long as the worker takes to
     * react to the interrupt.
     */
    private void stopManualAddThread() {
        if (manualAddThread == null) {
            return;
        }
        manualAddThread.interrupt();
        try {
            manualAddThread.join();
        } catch (InterruptedException e) {
            // If the waiting thread is itself interrupted, the join is abandoned, its flag is
            // restored and the field is still cleared.
            Thread.currentThread().interrupt();
        }
        manualAddThread = null;
    }

    private static URI parseRawUserInputToUri(String rawUserInput) {
        try {
            URI uri = new URI("moonlight://" + rawUserInput);
            if (uri.getHost() != null && !uri.getHost().isEmpty()) {
                return uri;
            }
        } catch (URISyntaxException ignored) {
        }
        // The second attempt wraps the input in brackets, the URI form for an IPv6 literal. It
        // covers input whose host the first attempt cannot find, such as a bare fe80::1.
        try {
            URI uri = new URI("moonlight://[" + rawUserInput + "]");
            if (uri.getHost() != null && !uri.getHost().isEmpty()) {
                return uri;
            }
        } catch (URISyntaxException ignored) {
        }
        return null;
    }

    /**
     * Returns true only for an IPv4 site-local address whose prefix matches no IPv4 site-local
     * address on this device's interfaces. IPv6 input, non-site-local input and any exception,
     * including a failed name lookup, all give false. getByName may resolve a host name over the
     * network; this method is called from the worker thread.
     */
    private boolean isWrongSubnetSiteLocalAddress(String address) {
        try {
            InetAddress candidate = InetAddress.getByName(address);
            if (!(candidate instanceof Inet4Address)) {
                return false;
            }
            if (!candidate.isSiteLocalAddress()) {
                return false;
            }
            // A device with no IPv4 site-local interface address reaches the final return true.
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface iface : Collections.list(ifaces)) {
                // The label sits on the address loop, so a mismatched bit moves on to the same
                // interface's next address.
                ifaceLoop:
                for (InterfaceAddress addr : iface.getInterfaceAddresses()) {
                    if (!(addr.getAddress() instanceof Inet4Address)) {
                        continue;
                    }
                    if (addr.getAddress().isSiteLocalAddress()) {
                        // Compares the first prefix bits of both addresses, taking bit i from byte
                        // i/8. A /24 prefix covers every bit of the first three bytes, and a full
                        // match means the candidate shares this subnet.
                        int prefix = addr.getNetworkPrefixLength();
                        byte[] candidateBytes = candidate.getAddress();
                        byte[] ifaceBytes = addr.getAddress().getAddress();
                        for (int i = 0; i < prefix; i++) {
                            int mask = 1 << (i % 8);
                            if ((ifaceBytes[i / 8] & mask) != (candidateBytes[i / 8] & mask)) {
                                continue ifaceLoop;
                            }
                        }
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Runs on the worker thread. The toast reports, in this order of priority: success,
     * unparseable input, a site-local address on another subnet, or a generic failure. The subnet
     * check runs only after a failed add.
     */
    private void processManualAddRequest(ComputerDetails baseDetails) {
        if (manualAddBinder == null) {
            return;
        }
        boolean parseFailed = false;
        boolean wrongSubnet = false;
        boolean success = false;
        try {
            URI uri = parseRawUserInputToUri(baseDetails.inputPublicAddress);
            if (uri == null || uri.getHost() == null || uri.getHost().isEmpty()) {
                parseFailed = true;
            } else {
                String host = uri.getHost();
                int port = (uri.getPort() == -1) ? 47989 : uri.getPort();
                baseDetails.manualAddress = new ComputerDetails.AddressTuple(host, port);
                // Blocks this worker until the service finishes the attempt. It can throw
                // InterruptedException when stopManualAddThread interrupts the worker.
                success = manualAddBinder.addComputerBlocking(baseDetails);
                if (!success) {
                    wrongSubnet = isWrongSubnetSiteLocalAddress(host);
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from address handling or from the add is reported as an
            // unknown host.
            parseFailed = true;
        } catch (InterruptedException e) {
            // An interrupted request ends with no toast, and the restored flag ends the worker
            // loop.
            Thread.currentThread().interrupt();
            return;
        }
        // Effectively final copies so the lambda below can capture them.
        boolean finalSuccess = success;
        boolean finalParseFailed = parseFailed;
        boolean finalWrongSubnet = wrongSubnet;
        // The toast is built and shown on the UI thread because this method runs on the worker.
        runOnUiThread(() -> {
            Toast toast;
            if (finalSuccess) {
                toast = Toast.makeText(this, R.string.addpc_success, Toast.LENGTH_SHORT);
            } else if (finalParseFailed) {
                toast = Toast.makeText(this, R.string.addpc_unknown_host, Toast.LENGTH_LONG);
            } else if (finalWrongSubnet) {
                toast = Toast.makeText(this, R.string.addpc_wrong_sitelocal, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(this, R.string.addpc_fail, Toast.LENGTH_LONG);
            }
            toast.show();
        });
    }
    /**
     * 设置滚动监听器，实现卡片的平滑滚动和吸附功能
     * 包括滚动停止检测和触摸事件处理
     */
    private void setupScrollListener() {
        // Debounces scrolling: every scroll change resets a 100 ms timer. When the timer fires,
        // the task compares the offset with its last sample; if the offset held still it snaps,
        // otherwise it samples again after 50 ms.
        hsv_card_list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            // Offset recorded at the previous sample; starts at 0.
            private int lastScrollX = 0;
            private Runnable scrollerTask = new Runnable() {
                public void run() {
                    int newScrollX = hsv_card_list.getScrollX();
                    if (lastScrollX == newScrollX) {
                        snapToNearestCard();
                    } else {
                        lastScrollX = newScrollX;
                        hsv_card_list.postDelayed(this, 50);
                    }
                }
            };

            @Override
            public void onScrollChanged() {
                hsv_card_list.removeCallbacks(scrollerTask);
                hsv_card_list.postDelayed(scrollerTask, 100);
            }
        });
        // Returns false so the scroll view still receives every touch and scrolls normally; this
        // listener only adds snapping on release.
        hsv_card_list.setOnTouchListener(new View.OnTouchListener() {

            private int initialX = 0;
            private long startTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The start position and time of the gesture, read on release to tell a
                        // tap from a drag.
                        initialX = (int) event.getX();
                        startTime = System.currentTimeMillis();
                        // 开始滑动
                        hsv_card_list.smoothScrollTo(hsv_card_list.getScrollX(), 0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 滑动结束
                        long endTime = System.currentTimeMillis();
                        long duration = endTime - startTime;
                        float distance = Math.abs(event.getX() - initialX);
                        // Either a short duration or a short distance is enough to snap at once. A
                        // 150 ms flick over 300 px snaps immediately, while a 400 ms drag over 300
                        // px waits 100 ms for the scroll to settle.
                        if (duration < 200 || distance < 10) {
                            // 快速点击，直接吸附到最近卡片
                            snapToNearestCard();
                        } else {
                            // 较长的滑动，等待滚动稍作停顿后再吸附
                            hsv_card_list.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snapToNearestCard();
                                }
                            }, 100);
                        }
                        break;
                }
                return false;
            }
        });


    }

    /**
     * 将ScrollView吸附到最近的卡片位置
     * 比较各卡片起始位置与当前滚动位置的距离，并选择最近的卡片
     */
    private void snapToNearestCard() {
        // Scrolling, selection and the texts below the row all use the same computed index, so
        // they stay in step.
        int scrollX = hsv_card_list.getScrollX();
        int selectedPosition = calculateSelectedPosition(scrollX);
        scrollToPosition(selectedPosition);

        // 更新选中卡片
        cardAdapter.setSelectedPosition(selectedPosition);
        updateEquipmentTexts(selectedPosition);
    }

    /**
     * 计算当前滚动位置最接近的卡片索引
     * @param scrollX 当前滚动位置
     * @return 最接近的卡片索引
     */
    private int calculateSelectedPosition(int scrollX) {
        // Card i starts at i * (cardWidthPx + cardMarginPx). With 319 px cards and 63 px gaps the
        // starts are 0, 382, 764 and 1146; a scrollX of 500 is 118 px from 382, so index 1 is
        // chosen.
        int cardWithMargin = cardWidthPx + cardMarginPx;
        int itemCount = cardItems.size();

        int closestIndex = 0;
        int minDistance = Integer.MAX_VALUE;

        for (int i = 0; i < itemCount; i++) {
            int cardStartX = i * cardWithMargin;
            int distance = Math.abs(cardStartX - scrollX);

            // The strict comparison keeps the lower index on a tie; a scrollX of 191, halfway
            // between cards 0 and 1, picks 0.
            if (distance < minDistance) {
                minDistance = distance;
                closestIndex = i;
            }
        }
        return closestIndex;
    }

    /**
     * 将卡片容器水平滚动到指定位置
     * 包含边界检查，确保不会滚动到非法位置
     * @param position 目标卡片的索引位置
     */
    private void scrollToPosition(int position) {
        int cardWithMargin = cardWidthPx + cardMarginPx;
        // The target is clamped to the scroll range. When all content fits in the viewport the
        // maximum is 0, so every target becomes 0.
        int targetX = position * cardWithMargin;

        targetX = Math.max(0, targetX);

        int maxScrollX = calculateMaxScrollX();
        if (targetX > maxScrollX) {
            targetX = maxScrollX;
        }

        hsv_card_list.smoothScrollTo(targetX, 0);
    }

    /**
     * 计算卡片容器的最大可滚动X坐标
     * 确保滚动不会超出内容边界
     * @return 最大可滚动X坐标
     */
    private int calculateMaxScrollX() {
        // Content width minus viewport width. The result is 0 before layout or when everything
        // fits.
        int totalCardWidth = ll_card_content.getWidth() - hsv_card_list.getWidth();
        return Math.max(0, totalCardWidth);
    }

    /**
     * Tapping a card goes through the same scroll, selection and text steps as snapping.
     */
    @Override
    public void onCardClick(int position, HomePageCardItem item) {
        scrollToPosition(position);
        cardAdapter.setSelectedPosition(position);
        updateEquipmentTexts(position);
    }

    /**
     * 响应已选中卡片的点击事件
     * 根据卡片类型分发到不同的处理逻辑（如跳转设备页面或启动活动中心）
     *
     * @param position 被点击卡片的索引位置
     * @param item 被点击的卡片数据
     */
    @Override
    public void onSelectedCardClick(int position, HomePageCardItem item) {
        // A null item is ignored.
        if (item == null) return;

        // 如果是活动中心，先获取活动信息，再跳转到活动中心Activity
        if ("活动中心".equals(item.getTitle())) {
            // The activity center card is matched by its title and routed through
            // openActivityCenter, which fetches the activity links first, instead of starting its
            // target class directly.
            openActivityCenter();
            // 点击后更新底部展示文本
            updateEquipmentTexts(position);
            return;
        }

        // Other cards open their target activity with no extras; a card without a target only
        // updates the texts.
        if (item.getTargetActivity() != null) {
            Intent intent = new Intent(this, item.getTargetActivity());
            startActivity(intent);
        }
        // 点击后更新底部展示文本（即使只是再次点击选中卡片）
        updateEquipmentTexts(position);
    }

    /**
     * 打开活动中心
     * 从服务获取活动信息，并启动ActivityCenterActivity展示
     */
    private void openActivityCenter() {
        // Both callbacks switch to the UI thread before touching views or starting an activity.
        ActivityCenterService activityCenterService = new ActivityCenterService();
        activityCenterService.getActivityInfo(new ActivityCenterService.ActivityInfoCallback() {
            @Override
            public void onSuccess(String activityUrl, String activityImageUrl) {
                // An empty image URL means there is nothing to show. Otherwise both URLs are
                // passed to ActivityCenterActivity as extras.
                runOnUiThread(() -> {
                    if (TextUtils.isEmpty(activityImageUrl)) {
                        Toast.makeText(MainActivity.this, "暂无活动", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this, ActivityCenterActivity.class);
                    intent.putExtra("extra_activity_url", activityUrl);
                    intent.putExtra("extra_activity_image_url", activityImageUrl);
                    startActivity(intent);
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // An empty error message falls back to the same no-activity text.
                runOnUiThread(() -> Toast.makeText(MainActivity.this,
                        TextUtils.isEmpty(errorMessage) ? "暂无活动" : errorMessage,
                        Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Clamps the index into range: with four cards, position 7 shows card 3 and -1 shows card 0. A
     * null title or description leaves the previous text in place.
     */
    private void updateEquipmentTexts(int position) {
        if (cardItems == null || cardItems.isEmpty())
            return;
        int idx = Math.max(0, Math.min(position, cardItems.size() - 1));

        HomePageCardItem item = cardItems.get(idx);

        if (item == null)
            return;

        if (tv_equipment_list != null) {
            if (item.getTitle() != null)
                tv_equipment_list.setText(item.getTitle());
        }

        if (tv_equipment_list_explanation != null) {
            if (item.getDescription() != null)
                tv_equipment_list_explanation.setText(item.getDescription());
        }
    }


    /**
     * 将dp单位的尺寸转换为实际像素尺寸
     * 根据设备屏幕密度进行转换，确保UI在不同设备上的一致性
     * @param dp dp单位的尺寸值
     * @return 转换后的像素值
     */
    private int dpToPx(int dp) {
        // Truncates rather than rounds: at density 1.5, 23 dp gives 34 (34.5 truncated).
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and consumes the press; otherwise the default back
        // handling runs.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return;
        }
        super.onBackPressed();
    }

    private void toggleRightDrawer() {
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * 初始化麦克风按钮状态和点击事件
     * 设置按钮初始视觉状态并添加点击监听器
     */
    private void setupMicrophoneButton() {
        // Shows the stored state before any click, so the button matches the preference at
        // startup.
        if (btn_microphone == null) {
            return;
        }
        applyMicrophoneButtonState(isMicrophoneEnabled());
        btn_microphone.setOnClickListener(v -> toggleMicrophonePreference());
    }

    /**
     * 切换麦克风开关状态
     * 更新SharedPreferences中的设置并更新按钮外观
     */
    private void toggleMicrophonePreference() {
        // Reads the stored value fresh, inverts it, writes it and then repaints, so the button and
        // the preference end up equal.
        boolean newState = !isMicrophoneEnabled();
        setMicrophonePreference(newState);
        applyMicrophoneButtonState(newState);
    }

    /**
     * 应用麦克风按钮状态到视觉界面
     * 根据开关状态设置不同背景资源和描述
     * @param micOn 是否启用麦克风
     */
    private void applyMicrophoneButtonState(boolean micOn) {
        if (btn_microphone == null) {
            return;
        }
        // Both the background and the content description change, so screen readers announce the
        // state as well.
        int resId = micOn ? R.drawable.selector_btn_microphone_on : R.drawable.selector_btn_microphone_off;
        btn_microphone.setBackgroundResource(resId);
        btn_microphone.setContentDescription(getString(
                micOn ? R.string.mic_enabled : R.string.mic_disabled));
    }

    /**
     * 获取麦克风启用状态
     * 从SharedPreferences读取保存的设置
     * @return 麦克风是否启用
     */
    private boolean isMicrophoneEnabled() {
        // The key checkbox_enable_mic defaults to true, so a missing entry counts as enabled.
        return getDefaultPreferences().getBoolean("checkbox_enable_mic", true);
    }

    /**
     * 设置麦克风启用状态
     * 将状态保存到SharedPreferences中
     * @param enable 是否启用麦克风
     */
    private void setMicrophonePreference(boolean enable) {
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // next isMicrophoneEnabled call sees the new value.
        getDefaultPreferences().edit()
                .putBoolean("checkbox_enable_mic", enable)
                .apply();
    }

    /**
     * 获取SharedPreferences实例
     * 延迟初始化并复用实例
     * @return SharedPreferences实例
     */
    private SharedPreferences getDefaultPreferences() {
        // Fetched lazily once and then reused for all later reads and writes.
        if (defaultPreferences == null) {
            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return defaultPreferences;
    }


    /**
     * 检查应用版本更新
     * 获取远程版本信息，若有新版本则下载更新
     * 包含权限检查逻辑
     */

    private void checkAppUpdate() {

        try {

            // From API 23 permissions are checked at runtime. Any not yet granted are requested
            // with code 100, and the update check then continues in onRequestPermissionsResult.
            // When all are granted, or on older versions, the check starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                permissionList.add("android.permission.ACCESS_WIFI_STATE");
                permissionList.add("android.permission.INTERNET");
                List<String> requestPermissions = new ArrayList<>();
                for (String s : permissionList) {
                    if (ContextCompat.checkSelfPermission(this, s)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions.add(s);
                    }
                }

                if (!requestPermissions.isEmpty()) {
                    LimeLog.info("请求权限：" + requestPermissions.toString());
                    ActivityCompat.requestPermissions(this,
                            requestPermissions.toArray(new String[0]), 100);
                } else {
                    LimeLog.info("所有权限已授权，执行自动更新");
                    getLastestVersion();
                }
            } else {
                getLastestVersion();
            }
        } catch (Exception e) {
            // Any exception while checking or requesting is shown as a toast rather than escaping
            // from onCreate.
            runOnUiThread(() -> Toast.makeText(this, "自动更新异常：" + e.getMessage(), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 权限请求结果回调处理
     * 处理自动更新权限请求的结果
     * 任一权限被拒绝则显示权限说明对话框
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial blocks the update and shows the settings dialog. An empty result array
        // leaves isAllGranted true, so the check goes ahead.
        if (100 == requestCode) {
            boolean isAllGranted = true;
            for (int ret = 0; ret < grantResults.length; ret++) {
                if (grantResults[ret] == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                getLastestVersion();
            } else {
                permissionDialog();
            }
        }
    }

    /**
     * 检测网络连接状态
     * 获取当前网络信息并检查是否可用
     * @return 网络连接是否可用
     */
    public boolean isConnectIsNomarl() {
        // 获取网络连接管理器
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; an active network counts only if it reports itself
        // available.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isAvailable();
    }

    /**
     * 从服务器获取最新版本信息
     * 检查版本更新相关参数是否有效后启动自动更新
     */
    private void getLastestVersion() {
        new AppService().getLastestVersion(new AppService.AppUpdateCallback() {
            @Override
            public void onSuccess(AppUpdate appUpdate) {
                // The update starts only when the APK URL, the metadata URL and the update text
                // are all non-null and non-empty. Otherwise, and on failure, nothing is shown.
                if (appUpdate == null) {
                    return;
                }
                String url = appUpdate.getApkUrl();
                String checkUrl = appUpdate.getMetadataUrl();
                String desc = appUpdate.getUpdateContent();
                if (url == null || url.equals("") || checkUrl == null || checkUrl.equals("") ||
                        desc == null || desc.equals("")) {
                    return;
                }
                new AutoUpdater(MainActivity.this, url, checkUrl, desc).CheckUpdate();
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }


    /**
     * 显示权限说明对话框
     * 提供跳转到应用设置页面授权权限的入口
     */
    private void permissionDialog() {
        MyAlertDialog dialog = new MyAlertDialog(MainActivity.this);
        dialog.setTitle("提示信息");
        dialog.setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【设置】按钮前往设置中心进行权限授权。");
        dialog.setPositiveButton("设置", v -> {
            // A package: URI opens this app's own details page in system settings, where the user
            // can grant permissions.
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(intent);
        });
        dialog.setNegativeButton("取消", (dialog2, which) -> dialog2.dismiss());
        dialog.show();

    }

    /**
     * 页面恢复时执行的操作
     * 重新加载数据、更新麦克风按钮状态等
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads data on every return to the screen and re-reads the microphone preference, so
        // the button follows any change made while this screen was paused.
        loadData();
        applyMicrophoneButtonState(isMicrophoneEnabled());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data for request code 1001, the background picker started
        // from the drawer, is handled.
        if (requestCode == 1001
                && resultCode == android.app.Activity.RESULT_OK && data != null) {
            BackgroundManager.handleBackgroundPickerResult(this, data);
        }
    }

    /**
     * 刷新用户余额信息
     * 获取当前用户余额并更新显示
     */
    private void refreshUserBalance() {
        UserInfo userInfo = UserManager.getUserInfo();
        // Without a user id or a balance view there is nothing to fetch; the view, if present,
        // shows 0.00.
        if (userInfo == null || userInfo.getUserId() == null || tv_my_gold_coins == null) {
            if (tv_my_gold_coins != null) {
                tv_my_gold_coins.setText("0.00");
            }
            return;
        }
        UserService userService = new UserService();
        userService.getUserBalanceById(userInfo.getUserId(), new UserService.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                // Views are updated through runOnUiThread. A null error message falls back to the
                // stored balance-load-failed text.
                runOnUiThread(() -> tv_my_gold_coins.setText(String.valueOf(user.getBalance())));
            }

            @Override
            public void onFailure(String errorMessage) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this,
                        errorMessage == null ? getString(R.string.user_center_balance_load_failed) : errorMessage,
                        Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before listeners are attached and before loadData
        // writes the balance. The service is bound last, and the manual-add worker starts only
        // when the connection arrives.
        super.onCreate(savedInstanceState);
        if (isConnectIsNomarl()) {
            checkAppUpdate();
        }
        initViews();
        setupListener();
        loadData();
        bindManualAddService();
    }

    /**
     * 页面销毁时的清理操作
     * 停止线程、解绑服务等资源释放
     */
    @Override
    protected void onDestroy() {
        // Stopping the worker first means no request is in progress when the connection is
        // released. unbindService throws IllegalArgumentException for a connection the system no
        // longer holds, and that exception is ignored.
        super.onDestroy();
        stopManualAddThread();
        if (manualAddServiceBound) {
            try {
                unbindService(manualAddServiceConnection);
            } catch (IllegalArgumentException ignored) {
            }
            manualAddServiceBound = false;
        }
    }

    /**
     * The flag ensures the service is bound at most once. BIND_AUTO_CREATE creates the service if
     * it is not running, and a false return leaves the flag false.
     */
    private void bindManualAddService() {
        if (manualAddServiceBound) {
            return;
        }
        manualAddServiceBound = bindService(new Intent(this, ComputerManagerService.class),
                manualAddServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
