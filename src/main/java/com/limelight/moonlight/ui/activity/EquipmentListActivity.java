/*
 * Shows the user's remote machines as a horizontally scrolling strip of cards, and handles
 * listing, polling, pairing, launching, renewing and closing their orders. Startup first makes
 * sure a GL renderer string is cached. It then starts and binds the polling service. Once the
 * binder reports ready, the device-order list is fetched and polling begins, and each polled
 * update goes through updateComputer, which redraws one card, appends a card or removes the
 * device. The adapter's item list is the shared state read by card rendering, scroll snapping,
 * selection and the detail panel. A connection runs onConnectClick, then doConnect, then doPair or
 * doAppList, and ends in ServerHelper.doStart.
 */
package com.limelight.moonlight.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.limelight.LimeLog;
import com.limelight.R;
import com.limelight.binding.PlatformBinding;
import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.computers.ComputerManagerListener;
import com.limelight.computers.ComputerManagerService;
import com.limelight.computers.PcViewUpdateListener;
import com.limelight.grid.assets.DiskAssetLoader;
import com.limelight.moonlight.base.BaseActivity;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.constant.DeviceConstant;
import com.limelight.moonlight.model.entity.DeviceOrderInfo;
import com.limelight.moonlight.model.entity.User;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.service.Device.DeviceGroupService;
import com.limelight.moonlight.service.Device.DeviceService;
import com.limelight.moonlight.service.Device.DeviceServiceInterface;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.ui.adapter.EquipmentCardAdapter;
import com.limelight.moonlight.ui.fragment.ForceDeleteEquipmentDialogFragment;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvApp;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;
import com.limelight.preferences.GlPreferences;
import com.limelight.utils.Dialog;
import com.limelight.utils.MathUtils;
import com.limelight.utils.ServerHelper;
import com.limelight.utils.ShortcutHelper;
import com.limelight.utils.SpinnerDialog;
import com.limelight.utils.UiHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the card adapter's click and long-press callbacks and the force-delete dialog's
 * confirmation callback, so both report back into this activity.
 */
@SuppressWarnings("deprecation")
public class EquipmentListActivity extends BaseActivity implements EquipmentCardAdapter.OnCardClickListener, ForceDeleteEquipmentDialogFragment.ForceDeleteListener {
    /*
     * UI 交互：设备卡片横向滚动 + 选中态；计费信息与时间显示；底部操作按钮。
     * 数据/流程：拉取设备订单列表、轮询在线状态、连接/配对、清理已结束/离线超时设备。
     */
    private static final String EXTRA_DELETE_ALL = "extra_delete_all";
    /**
     * Shared instance used both to close orders and to submit renewals; doPair builds its own
     * separate instance for PIN delivery.
     */
    private final DeviceService deviceService = new DeviceService();
    /**
     * Only used to fetch the logged-in user's balance for the coin counter.
     */
    private final UserService userService = new UserService();
    private TextView btn_return;
    private TextView btn_more;
    private TextView btn_microphone;
    private TextView btn_repair_connect;
    private TextView btn_force_restart;
    private TextView btn_checkout_shutdown;
    private TextView text_usage_time;
    private TextView tv_usage_time;
    private TextView tv_billing_method;
    private TextView tv_video_bitrate;
    private TextView tv_my_gold_coins;
    private LinearLayout ll_equipment_control;
    private ConstraintLayout cl_empty_state_container;
    private ConstraintLayout cl_has_state_container;

    private HorizontalScrollView hsv_card_equipment_list;
    private LinearLayout ll_card_equipment_content;
    private EquipmentCardAdapter equipmentCardAdapter;
    /**
     * Card width and gap in pixels, set once from 116 dp and 23 dp. Every scroll offset here is a
     * multiple of their sum, one card plus one gap per position.
     */
    private int equipmentCardWidthPx;
    private int equipmentCardMarginPx;

    /**
     * Stays null until the service is bound and has reported ready. Every method that talks to the
     * service checks it first, and then either defers the work (list fetch, delete-all) or shows
     * an error toast.
     */
    private ComputerManagerService.ComputerManagerBinder managerBinder;
    /**
     * Set while polling is being stopped, so that callbacks still arriving from the service are
     * dropped instead of touching the list.
     */
    private boolean freezeUpdates;
    /**
     * Lets startComputerUpdates start polling at most once, until stopComputerUpdates clears the
     * flag.
     */
    private boolean runningPolling;
    /**
     * Polling only starts while this is true; onPause clears it and onResume sets it again.
     */
    private boolean inForeground;
    /**
     * Set when loadData runs before the binder exists; the connection callback clears it and calls
     * loadData again.
     */
    private boolean pendingDeviceFetch = false;
    /**
     * A repeated initViews call returns after setting the layout, without looking up views again.
     */
    private boolean viewsInitialized = false;

    /**
     * Unregistered and cleared in onDestroy when it is non-null.
     */
    private BroadcastReceiver logoutReceiver;
    private ShortcutHelper shortcutHelper;
    /**
     * True while the card strip is being rebuilt. The scroll listener ignores scroll events during
     * that time, so layout changes made by code don't trigger a snap.
     */
    private boolean suppressScrollSnap = false;
    /**
     * Holds which meaning the primary button currently has: renew for hour, day, week, month or
     * coupon billing, otherwise close the order.
     */
    private boolean primaryActionIsRenew = false;
    /**
     * A delete-all request that arrived before the binder was ready; the connection callback runs
     * it and clears the flag.
     */
    private boolean pendingDeleteAll = false;
    /**
     * Result of bindService, so onDestroy only unbinds a binding that was actually made.
     */
    private boolean serviceBound = false;

    /**
     * Filled on first use by getDefaultPreferences.
     */
    private SharedPreferences defaultPreferences;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // 与后台轮询服务绑定的连接，负责建立/释放 ComputerManagerBinder
        public void onServiceConnected(ComponentName className, IBinder binder) {
            final ComputerManagerService.ComputerManagerBinder localBinder =
                    ((ComputerManagerService.ComputerManagerBinder) binder);

            // Wait in a separate thread to avoid stalling the UI
            new Thread() {
                @Override
                public void run() {
                    localBinder.waitForReady();
                    // Assigned only after waitForReady returns, so any non-null managerBinder seen
                    // elsewhere is already ready to use.
                    managerBinder = localBinder;

                    // Back on the main thread: polling starts first, then the list fetch always
                    // runs (whether or not one was pending), then any deferred delete-all.
                    runOnUiThread(() -> {
                        startComputerUpdates();
                        pendingDeviceFetch = false;
                        loadData();
                        if (pendingDeleteAll) {
                            deleteAllComputers();
                            pendingDeleteAll = false;
                        }
                    });

                    // Preload the certificate, since we need it to pair
                    new AndroidCryptoProvider(EquipmentListActivity.this).getClientCertificate();
                }
            }.start();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Every caller checks for null, so after a disconnect they defer work or show an error
            // instead of using a dead binder.
            managerBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inForeground = true;

        final GlPreferences glPrefs = GlPreferences.readPreferences(this);

        // The cached renderer is tied to the build fingerprint. If the fingerprint differs, or no
        // renderer was stored, a temporary GLSurfaceView is shown just to read it.
        if (glPrefs.savedFingerprint.equals(Build.FINGERPRINT) && !glPrefs.glRenderer.isEmpty()) {
            initAfterGlReady();
        } else {
            // First-time boot or build change: force a GL renderer read to refresh cached info.
            GLSurfaceView surface = new GLSurfaceView(this);
            surface.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    // Runs on the GL thread, so the result is saved here and initialisation is
                    // handed to the main thread.
                    glPrefs.glRenderer = gl.glGetString(GL10.GL_RENDERER);
                    glPrefs.savedFingerprint = Build.FINGERPRINT;
                    glPrefs.writePreferences();

                    // GL 信息写入后回到主线程完成初始化
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The extra post runs initAfterGlReady in a later main-thread message;
                            // its initViews call then replaces this temporary surface with the
                            // real layout.
                            new Handler(Looper.getMainLooper()).post(() -> initAfterGlReady());
                        }
                    });
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                }
            });
            // Stays on screen only until initAfterGlReady sets the real layout.
            setContentView(surface);
        }
    }

    private void initAfterGlReady() {
        // GL 信息就绪后启动并绑定轮询服务，完成 View 绑定
        shortcutHelper = new ShortcutHelper(this);
        // Starting the service as well as binding it keeps it running after unbindService, per
        // Android's service lifecycle.
        startService(new Intent(this, ComputerManagerService.class));
        serviceBound = bindService(new Intent(this, ComputerManagerService.class), serviceConnection, BIND_AUTO_CREATE);
        initViews();
        setupListener();
        // On a fresh start the binder is still null here, because binding completes
        // asynchronously, so this call usually only sets pendingDeviceFetch.
        loadData();
    }

    /**
     * 首屏数据加载入口（初始化完成后调用）
     */
    public void loadData() {
        // Without a binder the fetch is only flagged; the service-connection callback performs it
        // once the binder is ready.
        if (managerBinder == null) {
            pendingDeviceFetch = true;
            return;
        }
        // The service fills its list and calls back. The listener then switches the
        // empty/non-empty layout and rebuilds all cards through notifyEquipmentDataChanged, which
        // moves the work to the main thread.
        managerBinder.getDeviceOrderInfoList(new PcViewUpdateListener() {
            @Override
            public void notifyPcViewUpdate() {
                notifyEquipmentDataChanged();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that follows read the extras of the newest
        // launch.
        setIntent(intent);
    }

    /**
     * 处理批量删除与快速刷新信号
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Delete-all runs now if the binder is ready and is otherwise deferred to the connection
        // callback. The extra is removed so that a later resume does not repeat it.
        if (getIntent().getBooleanExtra(EXTRA_DELETE_ALL, false)) {
            if (managerBinder == null) {
                pendingDeleteAll = true;
            } else {
                deleteAllComputers();
            }
            getIntent().removeExtra(EXTRA_DELETE_ALL);
        }
        // One-shot refresh signal, removed before it is acted on so it fires once per delivery.
        if (getIntent().getBooleanExtra("extra_fast_refresh", false)) {
            getIntent().removeExtra("extra_fast_refresh");
            loadData(); // 快速刷新列表
        }
        UiHelper.showDecoderCrashDialog(this);
        inForeground = true;
        // Re-applies the stored mic preference on every resume, so the button matches the saved
        // value.
        applyMicrophoneButtonState(isMicrophoneEnabled());
        refreshUserBalance();
        // Does nothing until the binder exists; in that case the connection callback starts
        // polling instead.
        startComputerUpdates();
    }

    /**
     * 进入后台时停止轮询设备状态
     */
    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        // false means the main thread does not block waiting for the poller to finish.
        stopComputerUpdates(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialogs opened through the Dialog helper, such as the PIN dialog shown during
        // pairing.
        Dialog.closeDialogs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding is released whether or not the connection completed or was lost since.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
    }

    /**
     * UI 交互：卡片选中滚动吸附 + 右侧详情绑定 + 点击触发
     */
    @Override
    public void onCardClick(int position, ComputerObject computerObject) {
        // Scrolling, selection and the detail panel are updated in that order, so the panel reads
        // the card that was just selected.
        scrollEquipmentToPosition(position);

        if (equipmentCardAdapter != null) {
            equipmentCardAdapter.setSelectedPosition(position);
        }

        updateSelectedEquipmentInfo();
    }

    /**
     * UI 交互：点击已选中的设备卡片，作为连接入口
     */
    @Override
    public void onSelectedCardClick(int position, ComputerObject computerObject) {
        scrollEquipmentToPosition(position);

        if (equipmentCardAdapter != null) {
            equipmentCardAdapter.setSelectedPosition(position);
        }

        updateSelectedEquipmentInfo();

        // Only a tap on the card that is already selected starts a connection; the first tap just
        // selects it.
        onConnectClick(computerObject.details);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_equipment_list);
        if (viewsInitialized) {
            return;
        }
        viewsInitialized = true;

        btn_return = findViewById(R.id.btn_return);
        btn_more = findViewById(R.id.btn_more);
        btn_microphone = findViewById(R.id.btn_microphone);
        btn_repair_connect = findViewById(R.id.btn_repair_connect);
        btn_force_restart = findViewById(R.id.btn_force_restart);
        btn_checkout_shutdown = findViewById(R.id.btn_checkout_shutdown);
        // Starts with the close-order label; updatePrimaryActionButton changes it once a card is
        // selected.
        btn_checkout_shutdown.setText(R.string.equipment_action_checkout);

        tv_usage_time = findViewById(R.id.tv_usage_time);
        tv_billing_method = findViewById(R.id.tv_billing_method);
        tv_video_bitrate = findViewById(R.id.tv_video_bitrate);
        tv_my_gold_coins = findViewById(R.id.tv_my_gold_coins);

        ll_equipment_control = findViewById(R.id.ll_equipment_control);
        cl_empty_state_container = findViewById(R.id.cl_empty_state_container);
        cl_has_state_container = findViewById(R.id.cl_has_state_container);

        hsv_card_equipment_list = findViewById(R.id.hsv_card_equipment_list);
        ll_card_equipment_content = findViewById(R.id.ll_card_equipment_content);
        text_usage_time = findViewById(R.id.text_usage_time);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This call exists only on API 33 and later, hence the version check.
            setShouldDockBigOverlays(false);
        }

        // false means defaults are written only if they have never been applied, so values the
        // user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        UiHelper.notifyNewRootView(this);

        initEquipmentCardComponents();

        // Shows the empty or non-empty container according to the adapter's current item count.
        updateConstraintLayout();
    }

    /**
     * With no logged-in user the counter shows 0.00 and no network call is made. Otherwise the
     * balance is fetched, and both callbacks move to the main thread before they touch views.
     */
    private void refreshUserBalance() {
        if (tv_my_gold_coins == null) {
            return;
        }
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null || userInfo.getUserId() == null) {
            tv_my_gold_coins.setText("0.00");
            return;
        }
        userService.getUserBalanceById(userInfo.getUserId(), new UserService.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                runOnUiThread(() -> {
                    // A null user or balance leaves the previous text in place.
                    if (tv_my_gold_coins != null && user != null && user.getBalance() != null) {
                        tv_my_gold_coins.setText(String.valueOf(user.getBalance()));
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                runOnUiThread(() -> {
                    if (tv_my_gold_coins != null) {
                        // On failure the counter shows a placeholder, and the toast uses the
                        // server's message, or a default string when that message is empty.
                        tv_my_gold_coins.setText(R.string.equipment_info_placeholder);
                    }
                    Toast.makeText(EquipmentListActivity.this,
                            TextUtils.isEmpty(errorMessage) ? getString(R.string.user_center_balance_load_failed) : errorMessage,
                            Toast.LENGTH_SHORT)
                            .show();
                });
            }
        });
    }

    /**
     * UI 交互：更多菜单 + 麦克风开关
     */
    @Override
    public void setupListener() {
        setupMicrophoneButton();
        if (tv_my_gold_coins != null) {
            tv_my_gold_coins.setOnClickListener(v -> {
                // 暂无点击行为
            });
        }

        btn_return.setOnClickListener(v -> {
            finish();
        });

        // Toggles the control panel; dispatchTouchEvent also hides it when the user presses
        // outside it.
        btn_more.setOnClickListener(v -> {
            if (ll_equipment_control.getVisibility() == View.VISIBLE) {
                ll_equipment_control.setVisibility(View.GONE);
            } else {
                ll_equipment_control.setVisibility(View.VISIBLE);
            }
        });

        btn_repair_connect.setOnClickListener(v -> {
            if (equipmentCardAdapter == null) {
                return;
            }
            // Acts on whichever card is currently selected; with no selection the tap does
            // nothing.
            ComputerDetails selectedComputerDetails = equipmentCardAdapter.getSelectedComputerDetails();
            if (selectedComputerDetails != null) {
                reStartSunshine(selectedComputerDetails, "修复连接");
            }
        });

        btn_force_restart.setOnClickListener(v -> {
            if (equipmentCardAdapter == null) {
                return;
            }
            ComputerDetails selectedComputerDetails = equipmentCardAdapter.getSelectedComputerDetails();
            if (selectedComputerDetails != null) {
                forceReStartSunshine(selectedComputerDetails, "强制重启");
            }
        });

        // What the button does depends on primaryActionIsRenew, which is set each time the detail
        // panel updates.
        btn_checkout_shutdown.setOnClickListener(v -> handlePrimaryActionClick());
    }

    /**
     * 连接入口：订单状态校验 + 仅允许手动/自动发现或进行中的设备发起连接
     */
    public void onConnectClick(ComputerDetails computerDetails) {
        // Hand-added and discovered devices connect whatever their order status. Rented devices
        // connect only while their order is ONGOING; otherwise a toast explains why: too few
        // coins, an expired order (with coupon-specific wording), or a finished order.
        if (computerDetails == null) {
            return;
        }
        // 根据服务端订单状态限制可连接项
        DeviceOrderInfo orderInfo = computerDetails.orderInfo;
        if (orderInfo.getBillingType() == DeviceConstant.BillingTypes.AUTODISCOVERED.getValue() || orderInfo.getBillingType() == DeviceConstant.BillingTypes.Manual.getValue() || orderInfo.getStatus() == DeviceConstant.OrderStatus.ONGOING.getValue()) {
            doConnect(computerDetails);
        } else if (orderInfo.getStatus() == DeviceConstant.OrderStatus.NO_GOLD.getValue()) {
            runOnUiThread(() -> {
                Toast.makeText(this, "金币数量不足，请及时充值！！！", Toast.LENGTH_LONG).show();
            });
        } else if (orderInfo.getStatus() == DeviceConstant.OrderStatus.EXPIRE.getValue()) {
            runOnUiThread(() -> {
                String message = "您的订单到期，请及时续费！！！";
                if (orderInfo.getBillingType() == DeviceConstant.BillingTypes.COUPON.getValue()) {
                    message = "您的优惠卷体验结束，续费可继续体验。";
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            });
        } else {
            runOnUiThread(() -> {
                Toast.makeText(this, "订单已经结束！！！", Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * 初始化设备卡片区域（卡片尺寸、适配器与滚动监听）
     */
    private void initEquipmentCardComponents() {
        // The guard stops a second call from creating a new adapter and dropping the existing
        // items.
        if (equipmentCardAdapter != null) {
            return;
        }

        // Rounded dp conversion. For example, at density 2.0, 116 dp becomes 232 px and 23 dp
        // becomes 46 px, so each position step is 278 px.
        equipmentCardWidthPx = dpToPx(116);
        equipmentCardMarginPx = dpToPx(23);

        // The adapter builds card views for this container and reports clicks back through the
        // listener interface.
        equipmentCardAdapter = new EquipmentCardAdapter(ll_card_equipment_content, this);
        setupEquipmentScrollListener();
        refreshEquipmentCardViewsAsync();
    }

    /**
     * UI 交互：清空并逐项重绘卡片容器
     * 目的：去掉旧卡片，用当前 items 全量重建，避免残留或错位
     */
    private void refreshEquipmentCardViewsAsync() {
        // runOnUiThread below lets background callbacks call this method. The null checks are
        // repeated inside because the posted work may run later.
        if (equipmentCardAdapter == null || ll_card_equipment_content == null) {
            return;
        }
        runOnUiThread(() -> {
            if (ll_card_equipment_content == null || equipmentCardAdapter == null) {
                return;
            }
            // 数据变化时整体重绘，确保滚动定位与选中态一致
            suppressScrollSnap = true;
            // Removing all children also drops the right-hand spacer; it is added again after the
            // cards.
            ll_card_equipment_content.removeAllViews();
            List<ComputerObject> items = getEquipmentItems();

            for (int i = 0; i < items.size(); i++) {
                // Passing null as the reusable view makes the adapter build a fresh view for each
                // position.
                View cardView = equipmentCardAdapter.getView(i, null, ll_card_equipment_content);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        equipmentCardWidthPx,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Margins go only between cards, with none before the first, so card i starts at i
                // × (width + margin), the offset the snapping code assumes.
                if (i > 0) {
                    layoutParams.leftMargin = equipmentCardMarginPx;
                }
                cardView.setLayoutParams(layoutParams);
                ll_card_equipment_content.addView(cardView);
            }

            // The spacer is measured in a later post, because the scroll view's width may not be
            // known yet.
            addEquipmentRightPadding();
            // Clamps the selection into the new item range and refreshes the detail panel.
            updateEquipmentCardSelectionState();

            if (hsv_card_equipment_list != null) {
                // Snapping is turned back on in a later main-thread message rather than
                // immediately.
                hsv_card_equipment_list.post(() -> suppressScrollSnap = false);
            } else {
                suppressScrollSnap = false;
            }
        });
    }

    /**
     * 轮询单台设备更新时仅刷新对应卡片，避免全量重置导致左侧滚动位置被重置到起点
     */
    private void refreshSingleEquipmentCard(ComputerObject object) {
        // Uses the list index as the child index. That holds because a rebuild adds one child per
        // item, in order, and the spacer goes last.
        if (equipmentCardAdapter == null || ll_card_equipment_content == null || object == null) {
            return;
        }
        List<ComputerObject> items = getEquipmentItems();
        int index = items.indexOf(object);
        // Skips items that have no matching child, for example one appended to the list but not
        // yet drawn.
        if (index < 0 || index >= ll_card_equipment_content.getChildCount()) {
            return;
        }
        View existingView = ll_card_equipment_content.getChildAt(index);
        // Rebinds the existing view in place, which keeps the scroll position that a full rebuild
        // would reset.
        equipmentCardAdapter.getView(index, existingView, ll_card_equipment_content);
        equipmentCardAdapter.updateCardSelection();
    }

    private void addEquipmentRightPadding() {
        if (ll_card_equipment_content == null) {
            return;
        }
        // 先移除旧的占位空间，避免重复叠加
        removeEquipmentRightPadding();
        if (isEquipmentListEmpty()) {
            return;
        }
        if (hsv_card_equipment_list == null) {
            return;
        }
        // Posted so the scroll view has been measured. The spacer is removed again inside in case
        // another call added one in the meantime.
        hsv_card_equipment_list.post(() -> {
            if (ll_card_equipment_content == null) {
                return;
            }
            removeEquipmentRightPadding();
            int scrollWidth = hsv_card_equipment_list.getWidth();
            // A width of 0 means the view is not laid out yet, and no spacer is added.
            if (scrollWidth <= 0) {
                return;
            }
            // 右侧留白，使最后一张卡片也能滚动到起始位置
            int paddingWidth = Math.max(0, scrollWidth - equipmentCardWidthPx);
            if (paddingWidth <= 0) {
                return;
            }
            View spacer = new View(this);
            spacer.setTag("equipment_right_padding");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    paddingWidth,
                    1);
            // For example, with a 1000 px viewport and 232 px cards, a 768 px spacer lets the last
            // card's start reach the left edge. The 1 px height means it adds width only.
            ll_card_equipment_content.addView(spacer, layoutParams);
        });
    }

    private void removeEquipmentRightPadding() {
        if (ll_card_equipment_content == null) {
            return;
        }
        // The spacer is found only by this tag, so the tag must match the one set when it is
        // added.
        View spacer = ll_card_equipment_content.findViewWithTag("equipment_right_padding");
        if (spacer != null) {
            ll_card_equipment_content.removeView(spacer);
        }
    }

    private boolean isEquipmentListEmpty() {
        return equipmentCardAdapter == null || equipmentCardAdapter.getItemCount() == 0;
    }

    private List<ComputerObject> getEquipmentItems() {
        // Returning an empty list before the adapter exists spares callers their own null checks.
        return equipmentCardAdapter != null ? equipmentCardAdapter.getItems() : Collections.emptyList();
    }

    private void notifyEquipmentDataChanged() {
        // Both steps run on the main thread because the callers include service and network
        // callbacks.
        runOnUiThread(() -> {
            updateConstraintLayout();
            refreshEquipmentCardViewsAsync();
        });
    }

    private void setupEquipmentScrollListener() {
        if (hsv_card_equipment_list == null) {
            return;
        }
        // 监听滚动结束，回弹到最近卡片
        hsv_card_equipment_list.getViewTreeObserver().addOnScrollChangedListener(new android.view.ViewTreeObserver.OnScrollChangedListener() {
            // Scroll position at the previous check. The task snaps only when two checks 50 ms
            // apart see the same value, meaning scrolling, a fling included, has stopped.
            private int lastScrollX = 0;

            @Override
            public void onScrollChanged() {
                if (suppressScrollSnap) {
                    return;
                }
                if (hsv_card_equipment_list == null) {
                    return;
                }
                // Each scroll event pushes the check back to 100 ms later, so only a pause in
                // scrolling lets it run.
                hsv_card_equipment_list.removeCallbacks(scrollerTask);
                hsv_card_equipment_list.postDelayed(scrollerTask, 100);
            }

            private final Runnable scrollerTask = new Runnable() {
                @Override
                public void run() {
                    if (hsv_card_equipment_list == null) {
                        return;
                    }
                    int newScrollX = hsv_card_equipment_list.getScrollX();
                    if (lastScrollX == newScrollX) {
                        snapEquipmentToNearestCard();
                    } else {
                        lastScrollX = newScrollX;
                        hsv_card_equipment_list.postDelayed(this, 50);
                    }
                }
            };
        });

        // 触摸结束后校正到最近卡片
        hsv_card_equipment_list.setOnTouchListener(new View.OnTouchListener() {
            private int initialX = 0;
            private long startTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hsv_card_equipment_list == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records where and when the touch started; both values feed the decision
                        // made on release.
                        initialX = (int) event.getX();
                        startTime = System.currentTimeMillis();
                        hsv_card_equipment_list.smoothScrollTo(hsv_card_equipment_list.getScrollX(), 0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        long deltaTime = System.currentTimeMillis() - startTime;
                        float deltaX = Math.abs(event.getX() - initialX);
                        // Long drags (at least 200 ms and at least 10 px) snap after a 100 ms
                        // delay. Shorter or smaller gestures snap at once; for example, a 150 ms
                        // swipe of 300 px snaps immediately.
                        if (deltaTime >= 200 && !(deltaX < 10)) {
                            hsv_card_equipment_list.postDelayed(() -> {
                                snapEquipmentToNearestCard();
                            }, 100);
                        } else {
                            snapEquipmentToNearestCard();
                        }
                        break;
                }
                // Returning false leaves the event with the scroll view, so scrolling and card
                // clicks keep working.
                return false;
            }
        });
    }

    /**
     * UI 交互：滚动吸附到最近卡片
     */
    private void snapEquipmentToNearestCard() {
        // Finds the card nearest the current offset, scrolls to it, selects it and updates the
        // panel, so scrolling alone changes the selected device.
        if (isEquipmentListEmpty() || hsv_card_equipment_list == null) {
            return;
        }
        int currentScrollX = hsv_card_equipment_list.getScrollX();
        int position = calculateEquipmentSelectedPosition(currentScrollX);
        scrollEquipmentToPosition(position);

        if (equipmentCardAdapter != null) {
            equipmentCardAdapter.setSelectedPosition(position);
        }

        updateSelectedEquipmentInfo();
    }

    /**
     * UI 交互：滚到指定位置（不超过最大滚动距离）
     */
    private void scrollEquipmentToPosition(int position) {
        if (hsv_card_equipment_list == null) {
            return;
        }
        // For example, position 3 with 232 px cards and 46 px gaps targets 834 px. Values past the
        // maximum scroll are clamped, and Math.max keeps the result at zero or above.
        int integerPixels = position * (equipmentCardWidthPx + equipmentCardMarginPx);
        int scrollRange = calculateEquipmentMaxScrollX();
        if (integerPixels > scrollRange) {
            integerPixels = scrollRange;
        }
        hsv_card_equipment_list.smoothScrollTo(Math.max(0, integerPixels), 0);
    }

    /**
     * 计算起始位置离当前滚动位置最近的卡片
     */
    private int calculateEquipmentSelectedPosition(int scrollX) {
        List<ComputerObject> items = getEquipmentItems();
        if (items.isEmpty()) {
            return 0;
        }
        // Linear scan over card start offsets. Ties keep the lower index, because only a strictly
        // smaller distance wins. For example, with a 278 px step and scrollX 400, the distances
        // are 400, 122 and 156, giving position 1.
        int selectedPosition = 0;
        int minDistance = Integer.MAX_VALUE;
        int itemWidth = equipmentCardWidthPx + equipmentCardMarginPx;

        for (int i = 0; i < items.size(); i++) {
            int itemPosition = i * itemWidth;
            int distance = Math.abs(itemPosition - scrollX);
            if (distance < minDistance) {
                minDistance = distance;
                selectedPosition = i;
            }
        }
        return selectedPosition;
    }

    private int calculateEquipmentMaxScrollX() {
        if (ll_card_equipment_content == null || hsv_card_equipment_list == null) {
            return 0;
        }
        // Content width (spacer included) minus viewport width, never below 0.
        return Math.max(0, ll_card_equipment_content.getWidth() - hsv_card_equipment_list.getWidth());
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen location, so the test works
     * whichever view receives the event. Touches on the edges count as inside.
     */
    private boolean isPointInsideView(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        return touchX >= location[0] && touchX <= location[0] + view.getWidth() &&
                touchY >= location[1] && touchY <= location[1] + view.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch. A press outside the open panel hides it, and the event is
        // still passed on, so the tap also reaches whatever lies underneath.
        if (ll_equipment_control != null && ll_equipment_control.getVisibility() == View.VISIBLE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    && !isPointInsideView(ev, ll_equipment_control)) {
                ll_equipment_control.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * UI 交互：订单状态 -> 右侧展示文案与按钮
     * 后端：计费方式、使用/剩余时间与码率字段由订单信息提供
     */
    private void updateSelectedEquipmentInfo() {
        // Fills the panel from the selected card's order. Hand-added, discovered and timing
        // devices show time used since the start. Hour, day, week, month and coupon orders show
        // time left until the end. With no selection or no order, the panel stays as it was.
        if (tv_usage_time == null || tv_billing_method == null || tv_video_bitrate == null) {
            return;
        }
        if (equipmentCardAdapter == null) {
            return;
        }
        ComputerDetails selectedComputerDetails = equipmentCardAdapter.getSelectedComputerDetails();
        if (selectedComputerDetails == null) {
            return;
        }
        DeviceOrderInfo orderInfo = selectedComputerDetails.orderInfo;

        if (orderInfo != null) {
            Integer billingType = orderInfo.getBillingType();
            // The billing type value is used directly as the index into the text array.
            tv_billing_method.setText(DeviceConstant.BillingTypeText[billingType]);
            boolean showAction = shouldShowPrimaryAction(billingType);
            boolean actionIsRenew = isRechargeBillingType(billingType);
            updatePrimaryActionButton(showAction, actionIsRenew);

            if (billingType == DeviceConstant.BillingTypes.Manual.getValue() || billingType == DeviceConstant.BillingTypes.AUTODISCOVERED.getValue()) {
                text_usage_time.setText(R.string.equipment_usage_label);
                tv_usage_time.setText(MathUtils.calculateTimeDifference(orderInfo.getStartedAt(), new Date()));
                // Hand-added and discovered devices show an unknown-bitrate string instead of an
                // order bitrate.
                tv_video_bitrate.setText(R.string.string_unknown);
            } else if (billingType == DeviceConstant.BillingTypes.TIMING.getValue()) {
                text_usage_time.setText(R.string.equipment_usage_label);
                tv_usage_time.setText(MathUtils.calculateTimeDifference(orderInfo.getStartedAt(), new Date()));
                tv_video_bitrate.setText(orderInfo.getBitrate().toString());
            } else if (billingType == DeviceConstant.BillingTypes.BYHOUR.getValue() || billingType == DeviceConstant.BillingTypes.BYDAY.getValue() ||
                    billingType == DeviceConstant.BillingTypes.BYWEEK.getValue() || billingType == DeviceConstant.BillingTypes.BYMONTH.getValue() || billingType == DeviceConstant.BillingTypes.COUPON.getValue()) {
                text_usage_time.setText(R.string.equipment_remaining_label);
                // The arguments are swapped relative to the branches above: from now to the end
                // date gives time left rather than time used.
                tv_usage_time.setText(MathUtils.calculateTimeDifference(new Date(), orderInfo.getEndedAt()));
                tv_video_bitrate.setText(orderInfo.getBitrate().toString());
            }

        }
    }

    /**
     * UI 交互：卡片长按触发强制删除
     */
    @Override
    public void onCardLongPress(ComputerObject computerObject) {
        if (computerObject == null) {
            return;
        }
        ComputerDetails details = computerObject.details;
        if (details == null) {
            return;
        }
        showForceDeleteDialog(details);
    }

    /**
     * 弹出强制删除确认对话框
     */
    private void showForceDeleteDialog(ComputerDetails details) {
        if (details == null) {
            return;
        }
        // Only the device name is passed to the dialog. The confirmation comes back through
        // onForceDeleteConfirmed, which looks the device up by that name again.
        ForceDeleteEquipmentDialogFragment.newInstance(details.name)
                .show(getFragmentManager(), "force_delete_equipment_dialog");
    }

    @Override
    public void onForceDeleteConfirmed(String computerName) {
        // Rented devices go through deleteComputer, which closes the order on the server first.
        // Hand-added, discovered or order-less devices are removed locally at once. The success
        // toast appears immediately, before any server reply.
        ComputerObject computerObject = findComputerByName(computerName);
        if (computerObject != null && computerObject.details != null) {
            DeviceOrderInfo orderInfo = computerObject.details.orderInfo;
            if (orderInfo != null && orderInfo.getBillingType() != DeviceConstant.BillingTypes.Manual.getValue() && computerObject.details.orderInfo.getBillingType() != DeviceConstant.BillingTypes.AUTODISCOVERED.getValue()) {
                deleteComputer(computerObject.details);
            } else {
                removeComputer(computerObject.details);
            }
            Toast.makeText(this, R.string.force_delete_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据设备名查找对应的卡片对象
     */
    private ComputerObject findComputerByName(String computerName) {
        // Returns the first card whose name equals the argument, or null if none does; the name is
        // the device key for every lookup here.
        for (ComputerObject object : getEquipmentItems()) {
            if (object.details.name.equals(computerName)) {
                return object;
            }
        }
        return null;
    }

    /**
     * 启动/停止轮询设备状态
     * 后端：managerBinder.startPolling 监听 pairState/状态并触发列表更新
     */
    private void startComputerUpdates() {
        // Three guards: the binder is ready, polling isn't already running, and the activity is in
        // the foreground.
        if (managerBinder == null || runningPolling || !inForeground) {
            return;
        }

        // Cleared before starting, so updates from the new polling session are accepted.
        freezeUpdates = false;
        managerBinder.startPolling(new ComputerManagerListener() {
            @Override
            public void notifyComputerUpdated(final ComputerDetails details) {
                if (!freezeUpdates) {
                    // The list update is posted to the main thread, while the shortcut call runs
                    // on the callback's own thread.
                    runOnUiThread(() -> updateComputer(details));

                    // A paired host gets an app-view launcher shortcut on each update it reports.
                    if (details.pairState == PairingManager.PairState.PAIRED) {
                        shortcutHelper.createAppViewShortcutForOnlineHost(details);
                    }
                }
            }
        });
        runningPolling = true;
    }

    private void stopComputerUpdates(boolean wait) {
        if (managerBinder == null || !runningPolling) {
            return;
        }

        // Set first, so callbacks still in flight are ignored while the service winds down.
        freezeUpdates = true;
        managerBinder.stopPolling();
        if (wait) {
            // The blocking wait is requested only from doPair's worker thread.
            managerBinder.waitForPollingStopped();
        }
        runningPolling = false;
    }

    /**
     * 更新设备列表/状态
     * 后端：订单结束或离线超时触发删除
     */
    private void updateComputer(ComputerDetails details) {
        // Removal comes first: finished orders and timing devices offline for too long are deleted
        // instead of shown. Otherwise the entry is matched by name. A known device has its details
        // replaced and its card redrawn in place; an unknown one is appended and triggers a full
        // rebuild.
        if (shouldRemove(details)) {
            deleteComputer(details);
            // Refreshes now even though the device may still be listed; removeComputer issues
            // another refresh once the card is actually removed.
            notifyEquipmentDataChanged();
            return;
        }

        runOnUiThread(() -> {
            ComputerObject existingEntry = findComputerByName(details.name);
            if (existingEntry != null) {
                existingEntry.details = details;
                refreshSingleEquipmentCard(existingEntry);
            } else {
                if (equipmentCardAdapter != null) {
                    equipmentCardAdapter.getItems().add(new ComputerObject(details));
                }
                notifyEquipmentDataChanged();
            }
        });
    }

    /**
     * 判断是否需要删除设备
     * 后端：订单结束或计时设备离线超时触发删除
     */
    private boolean shouldRemove(ComputerDetails details) {
        // Hand-added and discovered devices are never removed by this check. Timing example: last
        // seen online at t, and now t + 301 000 ms while OFFLINE, so the device is removed; at t +
        // 299 000 ms it stays.
        if (details.orderInfo == null) {
            return false;
        }

        // 非手动/自动发现设备：订单结束则清理
        else if ((details.orderInfo.getBillingType() != DeviceConstant.BillingTypes.AUTODISCOVERED.getValue() && details.orderInfo.getBillingType() != DeviceConstant.BillingTypes.Manual.getValue()) && details.orderInfo.getStatus() == DeviceConstant.OrderStatus.FINISH.getValue()) {
            return true;
        }
        // 计时设备：离线超过 5 分钟则清理
        else return details.orderInfo.getBillingType() == DeviceConstant.BillingTypes.TIMING.getValue() && (details.state == ComputerDetails.State.OFFLINE && details.lastOnLine + 1000 * 60 * 5 < System.currentTimeMillis());
    }

    /**
     * 删除设备（包含移除本地列表与磁盘资源）
     * 后端：非手动/自动发现设备先关闭订单
     */
    private void deleteComputer(ComputerDetails computerDetails) {
        // The billing type is read before the binder check, so orderInfo must be non-null here.
        // Rented devices are removed only after the server closes the order; if that fails, the
        // card stays and a toast is shown.
        Integer billingType = computerDetails.orderInfo.getBillingType();
        if (managerBinder == null) {
            Toast.makeText(this, getResources().getString(R.string.error_manager_not_running), Toast.LENGTH_LONG).show();
            return;
        }
        if (billingType != DeviceConstant.BillingTypes.Manual.getValue() && billingType != DeviceConstant.BillingTypes.AUTODISCOVERED.getValue()) {
            deviceService.closeOrder(computerDetails.orderInfo, new DeviceServiceInterface.CloseOrderCallback() {
                @Override
                public void onSuccess(Boolean succeeded) {
                    runOnUiThread(() -> {
                        removeComputer(computerDetails);
                    });
                }

                @Override
                public void onFailure(String errorMessage) {
                    runOnUiThread(() -> {
                        Toast.makeText(EquipmentListActivity.this, "系统繁忙，下机失败。", Toast.LENGTH_LONG).show();
                    });
                }
            });
        } else {
            removeComputer(computerDetails);
        }
    }

    /**
     * Cleans up in three layers: the service's record, the cached assets on disk, and then, on the
     * main thread, the card and its shortcut. The first two run on the caller's thread.
     */
    private void removeComputer(ComputerDetails computerDetails) {
        // 从轮询服务缓存中移除设备记录
        if (managerBinder != null) {
            managerBinder.removeComputer(computerDetails);
        }

        // 清理与该设备相关的本地封面/图标等资源（uuid 为空时跳过）
        if (computerDetails.uuid != null) {
            new DiskAssetLoader(EquipmentListActivity.this).deleteAssetsForComputer(computerDetails.uuid);
        }

        // 删除对应 UI 项并禁用相关启动快捷方式，保证主界面状态一致
        runOnUiThread(() -> {
            // Looks the card up by name again because the list may have changed since the caller
            // captured the details. If the card is already gone, nothing more happens and no
            // refresh is issued.
            ComputerObject computerObject = findComputerByName(computerDetails.name);
            if (computerObject != null) {
                if (computerDetails.uuid != null) {
                    shortcutHelper.disableComputerShortcut(computerDetails, getResources().getString(R.string.scut_deleted_pc));
                }
                if (equipmentCardAdapter != null) {
                    equipmentCardAdapter.getItems().remove(computerObject);
                }
                notifyEquipmentDataChanged();
            }
        });
    }

    /**
     * 删除所有设备（仅保留手动/自动发现项）
     * 遍历列表逐个本地移除
     */
    private void deleteAllComputers() {
        // Collects first and removes afterwards, iterating over a copy, because removeComputer
        // changes the adapter's list. Removal is local only; no order is closed on the server.
        runOnUiThread(() -> {
            List<ComputerDetails> detailsToDelete = new ArrayList<>();
            for (ComputerObject computerObject : new ArrayList<>(getEquipmentItems())) {
                Integer billingType = computerObject.details.orderInfo.getBillingType();
                if (billingType == DeviceConstant.BillingTypes.Manual.getValue() || billingType == DeviceConstant.BillingTypes.AUTODISCOVERED.getValue()) {
                    continue;
                }
                detailsToDelete.add(computerObject.details);
            }

            for (ComputerDetails details : detailsToDelete) {
                removeComputer(details);
            }
        });
    }

    /**
     * Hidden for a null, hand-added or discovered billing type; shown for every other type.
     */
    private boolean shouldShowPrimaryAction(Integer billingType) {
        if (billingType == null) {
            return false;
        }
        int value = billingType;
        if (value == DeviceConstant.BillingTypes.Manual.getValue()) {
            return false;
        }
        return value != DeviceConstant.BillingTypes.AUTODISCOVERED.getValue();
    }

    /**
     * Renew applies to hour, day, week, month and coupon billing. Any other visible type, such as
     * timing, gets the close-order label.
     */
    private boolean isRechargeBillingType(Integer billingType) {
        if (billingType == null) {
            return false;
        }
        int value = billingType;
        return value == DeviceConstant.BillingTypes.BYHOUR.getValue()
                || value == DeviceConstant.BillingTypes.BYDAY.getValue()
                || value == DeviceConstant.BillingTypes.BYWEEK.getValue()
                || value == DeviceConstant.BillingTypes.BYMONTH.getValue()
                || value == DeviceConstant.BillingTypes.COUPON.getValue();
    }

    private void updatePrimaryActionButton(boolean visible, boolean isRecharge) {
        if (btn_checkout_shutdown == null) {
            return;
        }
        if (!visible) {
            btn_checkout_shutdown.setVisibility(View.GONE);
            return;
        }
        btn_checkout_shutdown.setVisibility(View.VISIBLE);
        // Updated only when the button is shown; a hidden button keeps the previous value.
        primaryActionIsRenew = isRecharge;
        btn_checkout_shutdown.setText(getString(isRecharge ? R.string.equipment_action_recharge : R.string.equipment_action_checkout));
    }

    /**
     * UI 交互：右下角“续费/下机”按钮
     */
    private void handlePrimaryActionClick() {
        if (equipmentCardAdapter == null) {
            return;
        }
        ComputerDetails details = equipmentCardAdapter.getSelectedComputerDetails();
        if (details == null) {
            return;
        }
        if (primaryActionIsRenew) {
            onReChargeClick(details);
        } else {
            closeOrder(details);
        }
    }

    /**
     * 下机流程
     * 后端：closeOrder 接口成功后从列表移除设备
     */
    public void closeOrder(ComputerDetails computerDetails) {
        // Asks for confirmation first. On confirm, the server is asked to close the order, and
        // only a success removes the card and shows the success toast.
        UiHelper.displayDeletePcConfirmationDialog(this, computerDetails, new Runnable() {
            @Override
            public void run() {
                if (managerBinder == null) {
                    runOnUiThread(() -> {
                        Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.error_manager_not_running), Toast.LENGTH_LONG).show();
                    });
                } else {
                    // 通知服务端关闭订单
                    deviceService.closeOrder(computerDetails.orderInfo, new DeviceServiceInterface.CloseOrderCallback() {
                        @Override
                        public void onSuccess(Boolean succeeded) {
                            runOnUiThread(() -> {
                                removeComputer(computerDetails);
                                Toast.makeText(EquipmentListActivity.this, "下机成功", Toast.LENGTH_LONG).show();
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            runOnUiThread(() -> {
                                Toast.makeText(EquipmentListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            });
                        }
                    });
                }
            }
        }, null);
    }

    /**
     * 续费流程：选择续费方式与数量，展示所需金币并提交续费
     * 后端：getPriceByDeviceId 获取价格，reChargeOrder 提交续费
     */
    public void onReChargeClick(ComputerDetails computerDetails) {
        // Shows the dialog at once, fetches the device's prices, and wires the buttons only when
        // the prices arrive, so OK does nothing before then. The price list is indexed by the
        // selection index, and the total shown is quantity × price.
        Long deviceId = computerDetails.orderInfo.getDeviceId();
        if (computerDetails.state == ComputerDetails.State.UNKNOWN) {
            runOnUiThread(() -> {
                Toast.makeText(this, "当前设备状态异常！", Toast.LENGTH_LONG).show();
            });
            return;
        }
        // 用数组承载，便于在回调中修改
        final int[] currentSelectedIndex = {0};
        // The quantity starts at 1 and never drops below 1; decrease is ignored at 1.
        final int[] quantity = {1};

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_renew, null);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        TextView btnCancel = dialogView.findViewById(R.id.dialog_renew_cancel);
        TextView btnOk = dialogView.findViewById(R.id.dialog_renew_ok);
        Button btnDecrease = dialogView.findViewById(R.id.btn_decrease);
        Button btnIncrease = dialogView.findViewById(R.id.btn_increase);
        TextView tvQuantity = dialogView.findViewById(R.id.tv_quantity);
        TextView tvRenewNumberOfGold = dialogView.findViewById(R.id.tv_renew_number_of_gold);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        new DeviceGroupService().getPriceByDeviceId(deviceId, new DeviceGroupService.GetDevicePriceCallback() {
            @Override
            public void onSuccess(List<Long> prices) {
                if (prices == null || prices.size() == 0) {
                    runOnUiThread(() -> {
                        Toast.makeText(EquipmentListActivity.this, "获取费用信息失败", Toast.LENGTH_LONG).show();
                    });
                    return;
                }
                runOnUiThread(() -> {
                    // The first total uses index 0 and quantity 1; for example, with prices [5,
                    // 100, 600, 2000] it shows 5.
                    tvRenewNumberOfGold.setText(String.valueOf(quantity[0] * prices.get(currentSelectedIndex[0])));

                    btnOk.setOnClickListener(v -> {
                        // While no radio button is checked (-1), submission is blocked even though
                        // a default index exists.
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(EquipmentListActivity.this, "请先选择续费方式", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The selection index becomes a billing type again. Index 0 is sent as
                        // BYHOUR, and any other index n as n + 1, matching the "value − 1" stored
                        // by the radio listener for day, week and month.
                        int selectedIndex = currentSelectedIndex[0];
                        // 第一项按小时计费，其余按索引换算计费类型
                        int billingType = selectedIndex == 0 ? DeviceConstant.BillingTypes.BYHOUR.getValue() : selectedIndex + 1;
                        deviceService.reChargeOrder(quantity[0], billingType, computerDetails.orderInfo.getOrderId(), new DeviceService.ReChargeOrderCallback() {
                            @Override
                            public void onSuccess(Boolean succeeded) {
                                runOnUiThread(() -> {
                                    String message = succeeded ? "续费成功" : "系统繁忙，充值失败,请重试。";
                                    Toast.makeText(EquipmentListActivity.this, message, Toast.LENGTH_LONG).show();
                                });
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                runOnUiThread(() -> {
                                    Toast.makeText(EquipmentListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                });
                            }
                        });
                        // The dialog closes right after submission; the result arrives later as a
                        // toast.
                        dialog.dismiss();
                    });

                    // Each choice stores its billing type value minus one as the price index and
                    // recomputes the total. Unrecognised IDs fall back to the hour option's index.
                    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                        if (checkedId == R.id.rb_hour) {
                            currentSelectedIndex[0] = DeviceConstant.BillingTypes.TIMING.getValue() - 1;
                        } else if (checkedId == R.id.rb_day) {
                            currentSelectedIndex[0] = DeviceConstant.BillingTypes.BYDAY.getValue() - 1;
                        } else if (checkedId == R.id.rb_week) {
                            currentSelectedIndex[0] = DeviceConstant.BillingTypes.BYWEEK.getValue() - 1;
                        } else if (checkedId == R.id.rb_month) {
                            currentSelectedIndex[0] = DeviceConstant.BillingTypes.BYMONTH.getValue() - 1;
                        } else {
                            currentSelectedIndex[0] = DeviceConstant.BillingTypes.TIMING.getValue() - 1;
                        }
                        tvRenewNumberOfGold.setText(String.valueOf(quantity[0] * prices.get(currentSelectedIndex[0])));
                    });

                    btnDecrease.setOnClickListener(v -> {
                        if (quantity[0] > 1) {
                            quantity[0]--;
                            tvQuantity.setText(String.valueOf(quantity[0]));
                            tvRenewNumberOfGold.setText(String.valueOf(quantity[0] * prices.get(currentSelectedIndex[0])));
                        }
                    });

                    // No upper bound. The total is recomputed as quantity × current price; for
                    // example, 3 × 100 = 300.
                    btnIncrease.setOnClickListener(v -> {
                        quantity[0]++;
                        tvQuantity.setText(String.valueOf(quantity[0]));
                        tvRenewNumberOfGold.setText(String.valueOf(quantity[0] * prices.get(currentSelectedIndex[0])));
                    });
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed price lookup closes the dialog, while an empty price list only shows a
                // toast and leaves it open.
                runOnUiThread(() -> {
                    Toast.makeText(EquipmentListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                });
            }
        });
    }

    /**
     * 修复连接：重启 Sunshine 流程
     * 后端：reStartSunshine 接口成功后提示
     */
    public void reStartSunshine(ComputerDetails computerDetails, String title) {
        // On confirmation the device is unpaired first, and then, for devices with an order, a
        // restart request for that order goes to the server.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage("修复连接将会重启Sunshine，是否继续？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // doUnpair returns early with a toast when the device is offline or the binder
                    // is missing, but the restart request below is still sent.
                    doUnpair(computerDetails);
                    // A PC added by hand has no order: the unpairing is all that applies to it.
                    if (computerDetails.orderInfo.getOrderId() == null) {
                        return;
                    }
                    deviceService.reStartSunshine(computerDetails.orderInfo.getOrderId(), new DeviceServiceInterface.ReStartSunshineCallback() {
                        @Override
                        public void onSuccess(Boolean available) {
                            runOnUiThread(() -> {
                                if (available) {
                                    Toast.makeText(EquipmentListActivity.this, "重启成功", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            runOnUiThread(() -> Toast.makeText(EquipmentListActivity.this, errorMessage, Toast.LENGTH_LONG).show());
                        }
                    });
                    // This progress toast is shown at once, before the restart request finishes.
                    runOnUiThread(() -> {
                        Toast.makeText(EquipmentListActivity.this, "正在重启Sunshine,请稍等片刻。", Toast.LENGTH_LONG).show();
                    });
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_backgroud);
        }
        dialog.show();
        // AlertDialog creates its buttons only in show(), so the colours are applied afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.default_color));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.default_color));


    }

    /**
     * 强制重启：重启电脑并重启 Sunshine 流程
     * 后端：forceReStartSunshine 接口成功后提示
     */
    public void forceReStartSunshine(ComputerDetails computerDetails, String title) {
        // Same sequence as reStartSunshine, but it calls the service's force-restart endpoint and
        // shows a different progress message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage("强制重启将会重启电脑并重启Sunshine，是否继续？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    doUnpair(computerDetails);
                    // A PC added by hand has no order: the unpairing is all that applies to it.
                    if (computerDetails.orderInfo.getOrderId() == null) {
                        return;
                    }
                    deviceService.forceReStartSunshine(computerDetails.orderInfo.getOrderId(), new DeviceServiceInterface.ReStartSunshineCallback() {
                        @Override
                        public void onSuccess(Boolean available) {
                            runOnUiThread(() -> {
                                if (available) {
                                    Toast.makeText(EquipmentListActivity.this, "重启成功", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            runOnUiThread(() -> Toast.makeText(EquipmentListActivity.this, errorMessage, Toast.LENGTH_LONG).show());
                        }
                    });
                    // Shown right away, not after the request completes.
                    runOnUiThread(() -> {
                        Toast.makeText(EquipmentListActivity.this, "正在重启电脑,请稍等片刻。", Toast.LENGTH_LONG).show();
                    });
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_backgroud);
        }
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.default_color));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.default_color));

    }

    /**
     * 配对流程（连接前置）
     * 后端：生成 PIN，调用服务端 sendPin 通知设备端，pair 返回状态
     * 点击入口：点击已选中卡片 -> onConnectClick -> doConnect -> doPair
     */
    private void doPair(final ComputerDetails computer) {
        // Pairing runs on a worker thread with polling stopped and waited for. For rented devices,
        // the service delivers the PIN 5 s later on a separate thread while pm.pair blocks;
        // hand-added and discovered devices show the PIN for the user to type. Success opens the
        // app list; any other result restarts polling.
        LimeLog.info("doPair\n");
        if (computer.state == ComputerDetails.State.OFFLINE || computer.activeAddress == null) {
            Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.pair_pc_offline), Toast.LENGTH_SHORT).show();
            return;
        }
        if (managerBinder == null) {
            Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.error_manager_not_running), Toast.LENGTH_LONG).show();
            return;
        }

        // Dismissed when the worker finishes, whatever the outcome; a failed PIN delivery also
        // dismisses it early.
        final SpinnerDialog dialog = SpinnerDialog.displayDialog(this, "配对连接", "正在匹配远程云电脑", false);


        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                boolean success = false;
                try {
                    // Stop updates and wait while pairing
                    stopComputerUpdates(true);

                    NvHTTP httpConn = new NvHTTP(ServerHelper.getCurrentAddressFromComputer(computer),
                            computer.httpsPort, managerBinder.getUniqueId(), computer.serverCert, PlatformBinding.getCryptoProvider(EquipmentListActivity.this));
                    if (httpConn.getPairState() == PairingManager.PairState.PAIRED) {
                        // Don't display any toast, but open the app list
                        message = null;
                        success = true;
                    } else {
                        // A fresh PIN for each attempt. The same string goes to the user or the
                        // service, and to pm.pair.
                        final String pinStr = PairingManager.generatePinString();

                        // 手动/自动发现设备需用户自行输入 PIN，弹窗展示
                        if (computer.orderInfo.getBillingType() == DeviceConstant.BillingTypes.Manual.getValue()
                                || computer.orderInfo.getBillingType() == DeviceConstant.BillingTypes.AUTODISCOVERED.getValue()) {
                            Dialog.displayDialog(EquipmentListActivity.this, getResources().getString(R.string.pair_pairing_title),
                                    getResources().getString(R.string.pair_pairing_msg) + " " + pinStr + "\n\n" +
                                            getResources().getString(R.string.pair_pairing_help), false);
                        }

                        PairingManager pm = httpConn.getPairingManager();
                        String userToken = UserManager.getToken();

                        // 调用服务端接口通知设备端输入 PIN，完成配对
                        if (computer.orderInfo.getBillingType() == DeviceConstant.BillingTypes.Manual.getValue()
                                || computer.orderInfo.getBillingType() == DeviceConstant.BillingTypes.AUTODISCOVERED.getValue()) {
                        } else if (userToken == null) {
                            // Only the service's PIN delivery to a rented device needs the login.
                            throw new IOException(getResources().getString(R.string.user_center_login_required));
                        } else {
                            // The PIN is sent to the service 5 s after this point, while the
                            // worker moves straight on to pm.pair.
                            new Thread(() -> {
                                try {
                                    Thread.sleep(5000);
                                    DeviceService deviceService = new DeviceService();
                                    deviceService.sendPin(computer.orderInfo.getOrderId(), pinStr, new DeviceServiceInterface.SendPinCallback() {
                                        @Override
                                        public void onSuccess(Boolean isSucceed) {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(() -> {
                                                // A false result only shows a toast; the spinner
                                                // stays until pm.pair returns.
                                                if (!isSucceed) {
                                                    Toast.makeText(EquipmentListActivity.this, "连接失败，请重试一下！！！", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(() -> {
                                                dialog.dismiss();
                                                Toast.makeText(EquipmentListActivity.this, "连接失败，请重试一下！！！", Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();
                        }


                        // Blocks until the host answers. A FAILED result is reported as "in game"
                        // when the details show a running game id, and as a generic failure
                        // otherwise.
                        PairingManager.PairState pairState = pm.pair(httpConn.getServerInfo(true), pinStr);
                        if (pairState == PairingManager.PairState.PIN_WRONG) {
                            message = getResources().getString(R.string.pair_incorrect_pin);
                        } else if (pairState == PairingManager.PairState.FAILED) {
                            if (computer.runningGameId != 0) {
                                message = getResources().getString(R.string.pair_pc_ingame);
                            } else {
                                message = getResources().getString(R.string.pair_fail);
                            }
                        } else if (pairState == PairingManager.PairState.ALREADY_IN_PROGRESS) {
                            message = getResources().getString(R.string.pair_already_in_progress);
                        } else if (pairState == PairingManager.PairState.PAIRED) {
                            // Just navigate to the app view without displaying a toast
                            message = null;
                            success = true;

                            // Pin this certificate for later HTTPS use
                            managerBinder.getComputer(computer.name).serverCert = pm.getPairedCert();

                            // Invalidate reachability information after pairing to force
                            // a refresh before reading pair state again
                            managerBinder.invalidateStateForComputer(computer.name);

                            // The local details object is updated too, since doAppList uses it
                            // next.
                            computer.serverCert = pm.getPairedCert();


                        } else {
                            // Should be no other values
                            message = null;
                        }
                    }
                } catch (UnknownHostException e) {
                    message = getResources().getString(R.string.error_unknown_host);
                } catch (FileNotFoundException e) {
                    message = getResources().getString(R.string.error_404);
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }

                dialog.dismiss();

                final String toastMessage = message;
                final boolean toastSuccess = success;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toastMessage != null) {
                            Toast.makeText(EquipmentListActivity.this, toastMessage, Toast.LENGTH_LONG).show();
                        }
                        // Polling resumes here only on failure. After success the app launch
                        // follows, and polling stays stopped until onResume starts it again.
                        if (toastSuccess) {
                            doAppList(computer);
                        } else {
                            startComputerUpdates();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 取消与设备的配对
     * 后端：NvHTTP.unpair 后再次读取配对状态确认结果
     */
    private void doUnpair(final ComputerDetails computer) {
        // The checks run on the calling thread, and the HTTP work runs on a new worker. Success is
        // confirmed by reading the pair state again after unpair; a device that was not paired
        // yields the unpair-error message.
        if (computer.state == ComputerDetails.State.OFFLINE || computer.activeAddress == null) {
            Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.error_pc_offline), Toast.LENGTH_SHORT).show();
            return;
        }
        if (managerBinder == null) {
            Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.error_manager_not_running), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.unpairing), Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                NvHTTP httpConn;
                String message;
                try {
                    httpConn = new NvHTTP(ServerHelper.getCurrentAddressFromComputer(computer), computer.httpsPort,
                            managerBinder.getUniqueId(), computer.serverCert, PlatformBinding.getCryptoProvider(EquipmentListActivity.this));
                    if (httpConn.getPairState() == PairingManager.PairState.PAIRED) {
                        httpConn.unpair();
                        if (httpConn.getPairState() == PairingManager.PairState.NOT_PAIRED) {
                            message = getResources().getString(R.string.unpair_success);
                        } else {
                            message = getResources().getString(R.string.unpair_fail);
                        }
                    } else {
                        message = getResources().getString(R.string.unpair_error);
                    }
                } catch (UnknownHostException e) {
                    message = getResources().getString(R.string.error_unknown_host);
                } catch (FileNotFoundException e) {
                    message = getResources().getString(R.string.error_404);
                } catch (XmlPullParserException | IOException e) {
                    message = e.getMessage();
                    e.printStackTrace();
                }
                final String toastMessage = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EquipmentListActivity.this, toastMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * 拉取应用列表并启动：优先 Desktop，否则启动第一个应用
     * 进入路径：onConnectClick -> doConnect -> doAppList/doPair -> ServerHelper.doStart
     */
    private void doAppList(ComputerDetails computer) {
        // Fetches the apps on a worker, then on the main thread launches the app named exactly
        // Desktop if there is one, otherwise the first app. A null or empty list launches nothing
        // and shows no message.
        LimeLog.info("doAppList\n");
        if (computer.state == ComputerDetails.State.OFFLINE) {
            Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.error_pc_offline), Toast.LENGTH_SHORT).show();
            return;
        }
        if (managerBinder == null) {
            Toast.makeText(EquipmentListActivity.this, getResources().getString(R.string.error_manager_not_running), Toast.LENGTH_LONG).show();
            return;
        }

        // 拉取远端应用列表并选择默认桌面
        new Thread(() -> {
            List<NvApp> appList = managerBinder.getAppList(computer);
            runOnUiThread(() -> {
                if (appList != null && !appList.isEmpty()) {
                    for (NvApp app : appList) {
                        if (app.getAppName().equals("Desktop")) {
                            // Only the Desktop path records its id as the running game id.
                            computer.runningGameId = app.getAppId();
                            ServerHelper.doStart(this, app, computer, managerBinder.getUniqueId());
                            return;
                        }
                    }
                    ServerHelper.doStart(this, appList.get(0), computer, managerBinder.getUniqueId());
                }
            });
        }).start();

    }

    /**
     * 连接入口：根据 pairState 决定走配对还是直接拉起游戏流
     */
    private void doConnect(ComputerDetails computerDetails) {
        // Offline shows a toast. Unpaired goes to doPair, which goes on to doAppList if pairing
        // succeeds. Paired goes straight to doAppList.
        LimeLog.info("doConnect :  " + computerDetails);
        if (computerDetails.state == ComputerDetails.State.OFFLINE) {
            Toast.makeText(EquipmentListActivity.this, "设备离线", Toast.LENGTH_LONG).show();
        } else if (computerDetails.pairState != PairingManager.PairState.PAIRED) {
            // 未配对时进入配对流程，成功后回调到 doAppList
            doPair(computerDetails);
        } else {
            doAppList(computerDetails);
        }
    }

    /**
     * 麦克风偏好读写
     */
    private boolean isMicrophoneEnabled() {
        // Defaults to true, so the microphone counts as enabled until it is switched off.
        return getDefaultPreferences().getBoolean("checkbox_enable_mic", true);
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so the
     * next read sees the new value.
     */
    private void setMicrophonePreference(boolean enabled) {
        getDefaultPreferences()
                .edit()
                .putBoolean("checkbox_enable_mic", enabled)
                .apply();
    }

    private SharedPreferences getDefaultPreferences() {
        if (defaultPreferences == null) {
            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return defaultPreferences;
    }

    private void setupMicrophoneButton() {
        if (btn_microphone == null) {
            return;
        }
        applyMicrophoneButtonState(isMicrophoneEnabled());
        btn_microphone.setOnClickListener(v -> toggleMicrophonePreference());
    }

    /**
     * UI 交互：麦克风开关，写入偏好并刷新按钮状态
     */
    private void toggleMicrophonePreference() {
        // Reads, inverts, stores and redraws in one step, so the button always shows the value
        // just written.
        boolean enabled = !isMicrophoneEnabled();
        setMicrophonePreference(enabled);
        applyMicrophoneButtonState(enabled);
    }

    private void applyMicrophoneButtonState(boolean enabled) {
        if (btn_microphone == null) {
            return;
        }
        // The selector drawables give the on/off look, and the content description keeps
        // accessibility in step with it.
        btn_microphone.setBackgroundResource(enabled ?
                R.drawable.selector_btn_microphone_on :
                R.drawable.selector_btn_microphone_off);
        btn_microphone.setContentDescription(getString(enabled ? R.string.mic_enabled : R.string.mic_disabled));
    }

    /**
     * UI 交互：刷新空/非空布局切换
     */
    private void updateConstraintLayout() {

        // Exactly one of the two containers is visible at any time.
        if (isEquipmentListEmpty()) {
            cl_empty_state_container.setVisibility(View.VISIBLE);
            cl_has_state_container.setVisibility(View.GONE);
        } else {
            cl_empty_state_container.setVisibility(View.GONE);
            cl_has_state_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the selection within [0, count − 1]. For example, index 4 after the list shrinks to 3
     * items becomes 2, and a negative (unselected) index becomes 0. An empty list clears the
     * selection.
     */
    private void updateEquipmentCardSelectionState() {
        if (equipmentCardAdapter == null) {
            return;
        }
        if (isEquipmentListEmpty()) {
            equipmentCardAdapter.clearSelection();
            updateSelectedEquipmentInfo();
            return;
        }

        int selectedPosition = equipmentCardAdapter.getSelectedPosition();
        int itemCount = equipmentCardAdapter.getItemCount();
        if (selectedPosition < 0) {
            equipmentCardAdapter.setSelectedPosition(0);
        } else if (selectedPosition >= itemCount) {
            equipmentCardAdapter.setSelectedPosition(itemCount - 1);
        } else {
            equipmentCardAdapter.updateCardSelection();
        }
        // Runs after clamping, so the panel describes the card that is now selected.
        updateSelectedEquipmentInfo();
    }

    /**
     * 设备卡片数据项
     */
    public static class ComputerObject {
        /**
         * updateComputer replaces this in place when a poll brings new details, so the object, and
         * with it the card's list position, survives updates.
         */
        public ComputerDetails details;

        public ComputerObject(ComputerDetails details) {
            // Rejects null, so code reading list entries can use details without checks.
            if (details == null) {
                throw new IllegalArgumentException("details must not be null");
            }
            this.details = details;
        }

        @Override
        public String toString() {
            // The device name, the same key that findComputerByName matches on.
            return details.name;
        }
    }
}
