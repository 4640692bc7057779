/*
 * Lets a user choose a device group, operator, bitrate and billing type, shows the coin price for
 * that choice, and asks the server to allocate a matching device. The same screen also sells
 * gold-coin packages through WeChat or Alipay payment. onCreate runs initViews, setupListener and
 * loadData in that order, and loadData starts three independent requests: the selection config,
 * the user's balance and the coin packages. Their callbacks return to the UI thread, and failures
 * of the first and third are retried. Choices cascade: selectGroup rebuilds the operator and
 * bitrate sections, a bitrate choice rebuilds the billing options, and each path ends by
 * recomputing the cost. The start button reads the selection fields to build a
 * GetAvailableDeviceRequest.
 */
package com.limelight.moonlight.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.limelight.LimeLog;
import com.limelight.R;
import com.limelight.moonlight.base.BaseActivity;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.constant.DeviceConstant;
import com.limelight.moonlight.model.adapter.GlodenCoinsItem;
import com.limelight.moonlight.model.entity.User;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.model.entity.WxPay;
import com.limelight.moonlight.model.request.GetAvailableDeviceRequest;
import com.limelight.moonlight.model.response.EquipmentSelectionResponse;
import com.limelight.moonlight.service.Device.DeviceService;
import com.limelight.moonlight.service.Device.DeviceServiceInterface;
import com.limelight.moonlight.service.EquipmentSelectionService;
import com.limelight.moonlight.service.GoldCoinPriceService;
import com.limelight.moonlight.service.PaySerivice;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.ui.adapter.EquipmentGroupCardAdapter;
import com.limelight.moonlight.ui.adapter.GlodenCoinsItemAdapter;
import com.limelight.moonlight.ui.dialog.OrderInfoDialogFragment;
import com.limelight.moonlight.ui.dialog.RulesDialogFragment;
import com.limelight.utils.SpinnerDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备选型页：
 * 模块0：牌价分组
 * 模块1：运营商
 * 模块2：码率选项
 * 模块3：计费方式
 * 模块4：费用
 */
public class EquipmentSelectionActivity extends BaseActivity {
    /**
     * Number of failures that may still be retried. shouldRetry passes for counts 1 and 2, so each
     * request is tried at most three times before an error toast.
     */
    private static final int RETRY_LIMIT = 2;
    /**
     * Wait before a retry runs. The retry is posted on a view so it runs on the main thread after
     * this delay.
     */
    private static final long RETRY_DELAY_MS = 800;

    private final DeviceService deviceService = new DeviceService();
    private final EquipmentSelectionService selectionService = new EquipmentSelectionService();
    /**
     * Groups from the latest selection config. A position in this list is also the card position
     * in llGroupContent, the value of selectedGroupIndex and the index used by the snap math.
     */
    private final List<EquipmentSelectionResponse.EquipmentSelectionGroup> groupItems = new ArrayList<>();
    /**
     * Chips for the current group's bitrates only, in the same order as group.getBitrates(), so a
     * chip's position equals selectedBitrateIndex.
     */
    private final List<TextView> bitrateTextViews = new ArrayList<>();
    /**
     * Maps an operator code to its fixed chip. Codes the server lists that are not keys here are
     * never shown.
     */
    private final Map<Integer, TextView> operatorViews = new HashMap<>();
    /**
     * Maps a billing type code to its chip. This map's iteration order decides which priced type
     * is taken as a fallback in updateBillingOptions.
     */
    private final Map<Integer, TextView> billingTypeViews = new HashMap<>();

    /**
     * Consecutive failures for each request. Each is reset to zero on success and in loadData, and
     * is checked by shouldRetry.
     */
    private int selectionRetryCount;
    private int priceRetryCount;
    private TextView tvNothing;
    private TextView tvOperatorDx;
    private TextView tvOperatorYd;
    private TextView tvOperatorLd;
    /**
     * Set for 200 ms after a programmatic scroll of the group row, so the scroll events that
     * scroll causes do not start another snap.
     */
    private boolean suppressGroupSnap = false;

    /**
     * Index into groupItems, set only by selectGroup.
     */
    private int selectedGroupIndex = 0;
    /**
     * Set to -1 when the current group has no bitrates. Otherwise it is kept across group switches
     * while still in range, so the same chip position stays selected.
     */
    private int selectedBitrateIndex = 0;
    /**
     * Code of the highlighted operator, or null when no operator chip is shown. It is added to the
     * device request only when set.
     */
    private Integer selectedOperatorCode = null;
    private Integer selectedBillingType = DeviceConstant.BillingTypes.TIMING.getValue(); // 默认选中实时计费
    // ── 余额 & 金币 & 支付 ─────────────────────────────────────
    private TextView tvMyGoldCoins;                          // 我的余额
    private GridView glodenCoinsGridView;                     // 金币列表GridView
    private GlodenCoinsItemAdapter glodenCoinsItemAdapter;    // 金币列表适配器
    private GlodenCoinsItem currentSelectedGlodenCoinsItem;   // 当前选中的金币套餐
    private Button btnConfirmPayment;                         // 确认支付按钮
    private TextView btnReturn;
    private TextView tvRealTimeBilling;
    private TextView tvBilledByDay;
    private TextView tvBilledByWeek;
    private TextView tvBilledByMonth;
    private TextView tvCost;
    private TextView tvCostUnit;
    private Button btnStart;
    private TextView tvUserAgreement;
    private TextView tvPrivacyAgreement;

    private EquipmentGroupCardAdapter groupAdapter;
    private HorizontalScrollView hsvGroupList;
    private LinearLayout llGroupContent;

    private HorizontalScrollView hsvBitrateList;
    private LinearLayout llBitrateContent;
    /**
     * Card width and gap in pixels. One card plus one gap is the scroll step used to place cards,
     * snap to them and scroll to them.
     */
    private int groupCardWidthPx;
    private int groupCardMarginPx;
    /**
     * Finds the views, converts the card sizes to pixels and fills the operator and billing maps.
     * setupListener iterates those maps, so this must run first.
     */
    @Override
    public void initViews(){
        setContentView(R.layout.activity_equipment_selection);
        //微信通信初始化
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);  // 替换为您的微信AppID
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        btnReturn = findViewById(R.id.btn_return);
        glodenCoinsGridView = findViewById(R.id.glodenCoinsGridView);
        hsvGroupList = findViewById(R.id.hsv_card_price_list);
        llGroupContent = findViewById(R.id.ll_card_price_content);

        hsvBitrateList = findViewById(R.id.hsv_card_bitrate_list);
        llBitrateContent = findViewById(R.id.ll_card_bitrate_content);

        tvOperatorDx = findViewById(R.id.tv_operator_dx);
        tvOperatorYd = findViewById(R.id.tv_operator_yd);
        tvOperatorLd = findViewById(R.id.tv_operator_ld);
        tvNothing = findViewById(R.id.tv_nothing);

        tvRealTimeBilling = findViewById(R.id.tv_real_time_billing);
        tvBilledByDay = findViewById(R.id.tv_billed_by_day);
        tvBilledByWeek = findViewById(R.id.tv_billed_by_week);
        tvBilledByMonth = findViewById(R.id.tv_billed_by_month);

        tvCost = findViewById(R.id.tv_cost);
        tvCostUnit = findViewById(R.id.tv_cost_unit);
        btnStart = findViewById(R.id.btn_start);
        tvUserAgreement = findViewById(R.id.tv_user_agreement);
        tvPrivacyAgreement = findViewById(R.id.tv_privacy_agreement);
        btnConfirmPayment = findViewById(R.id.btn_confirm_payment);
        tvMyGoldCoins = findViewById(R.id.tv_my_gold_coins);

        // At density 2.75, 67 dp gives (int)(184.25 + 0.5) = 184 px and 12 dp gives 33 px, so one
        // scroll step is 217 px.
        groupCardWidthPx = dpToPx(67);
        groupCardMarginPx = dpToPx(12);
        groupAdapter = new EquipmentGroupCardAdapter(llGroupContent, this::onGroupCardClicked);
        // Runs before any bitrate chip exists, so only the layout's own text views are rescaled.
        // Chips set their size in dip themselves.
        normalizeTextSizeNoFontScale(findViewById(R.id.ll_equipment_selector));
        setupGroupScrollListener();
        initOperatorMap();
        initBillingTypeMap();
    }
    /**
     * Resetting both counters gives a reload the full retry budget. The three requests are
     * independent and their callbacks may arrive in any order.
     */
    @Override
    public void loadData(){
        selectionRetryCount = 0;
        priceRetryCount = 0;
        fetchSelectionConfigWithRetry();
        refreshUserBalance();
        fetchGoldCoinPriceListWithRetry();
    }

    /**
     * Views and maps come first, listeners second, and data last. This way setupListener has
     * disabled the pay button before any request that could enable it has started.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
        setupListener();
        loadData();
    }

    /**
     * Adds a transparent spacer after the last card, as wide as the row minus one card, so the
     * last card can be scrolled to the left edge. With n cards the content is (n-1)*step + row
     * width wide, so the largest scroll is exactly (n-1)*step, which is the last card's snap
     * target. It is posted because the row width is 0 before layout.
     */
    private void addGroupRightPadding() {
        if (hsvGroupList == null) return;
        hsvGroupList.post(() -> {
            int containerWidth = hsvGroupList.getWidth();
            if (containerWidth <= 0) return;
            // A spacer from an earlier call is found by its tag and removed, so repeated calls
            // never stack spacers.
            View oldPadding = llGroupContent.findViewWithTag("group_right_padding");
            if (oldPadding != null) {
                llGroupContent.removeView(oldPadding);
            }
            // Example: a 1000 px row and a 184 px card give an 816 px spacer. A row no wider than
            // one card gets no spacer.
            int paddingWidth = Math.max(0, containerWidth - groupCardWidthPx);
            if (paddingWidth <= 0) return;
            View paddingView = new View(this);
            paddingView.setBackgroundColor(Color.TRANSPARENT);
            paddingView.setTag("group_right_padding");
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(paddingWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            llGroupContent.addView(paddingView, lp);
        });
    }
    /**
     * 拉取牌价分组配置。
     */
    private void fetchSelectionConfig() {
        // On success the counter is cleared and the data is applied on the UI thread. On failure
        // the counter grows and either a full new request is scheduled or the message is shown,
        // with a generic text when the message is null.
        selectionService.getEquipmentSelectionConfig(new EquipmentSelectionService.EquipmentSelectionCallback() {
            @Override
            public void onSuccess(EquipmentSelectionResponse.EquipmentSelectionData responseData) {
                selectionRetryCount = 0;
                runOnUiThread(() -> applySelectionData(responseData));
            }

            @Override
            public void onFailure(String errorMessage) {
                selectionRetryCount++;
                if (shouldRetry(selectionRetryCount)) {
                    postRetry(hsvGroupList, EquipmentSelectionActivity.this::fetchSelectionConfigWithRetry);
                    return;
                }
                runOnUiThread(() -> Toast.makeText(EquipmentSelectionActivity.this,
                        errorMessage != null ? errorMessage : getString(R.string.user_center_order_load_failed),
                        Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Entry point for both loadData and retries, so every attempt goes through the same callback
     * and counter.
     */
    private void fetchSelectionConfigWithRetry() {
        fetchSelectionConfig();
    }

    /**
     * A null response or null group list is treated as an empty one. With groups, the first group
     * is selected; with none, the cost shows "0.00".
     */
    private void applySelectionData(EquipmentSelectionResponse.EquipmentSelectionData responseData) {
        groupItems.clear();
        if (responseData != null && responseData.getGroups() != null) {
            groupItems.addAll(responseData.getGroups());
        }
        groupAdapter.setItems(groupItems);
        buildGroupCardViews();

        if (!groupItems.isEmpty()) {
            selectGroup(0);
        } else {
            tvCost.setText("0.00");
        }
    }

    /**
     * Builds one card per group directly into the LinearLayout. Only cards after the first get a
     * left margin, so card i starts at i * (width + margin), the same position
     * calculateGroupSelectedPosition and scrollGroupToPosition use.
     */
    private void buildGroupCardViews() {
        llGroupContent.removeAllViews();
        for (int i = 0; i < groupItems.size(); i++) {
            View cardView = groupAdapter.getView(i, null, llGroupContent);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    groupCardWidthPx,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            if (i > 0) {
                params.leftMargin = groupCardMarginPx;
            }

            cardView.setLayoutParams(params);
            llGroupContent.addView(cardView);
        }
        // The spacer is added by a posted task, so it appears only after the current layout pass.
        addGroupRightPadding();

        groupAdapter.updateCardSelection();
        scrollGroupToPosition(selectedGroupIndex);
    }

    /**
     * Positions outside groupItems are ignored. Scrolling here also suppresses the snap listener,
     * so the click's choice is not picked again by a snap.
     */
    private void onGroupCardClicked(int position,
                                    EquipmentSelectionResponse.EquipmentSelectionGroup group) {
        if (position < 0 || position >= groupItems.size()) {
            return;
        }
        groupAdapter.setSelectedPosition(position);
        scrollGroupToPosition(position);
        selectGroup(position);
    }

    /**
     * Clicks on hidden chips are ignored, so only operators listed for the current group can be
     * chosen.
     */
    private void onOperatorSelected(int operatorCode) {
        TextView view = operatorViews.get(operatorCode);
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        selectedOperatorCode = operatorCode;
        applyOperatorSelection(operatorCode);
    }

    /**
     * A chip is highlighted only if it is visible and its key equals the code. Every other chip
     * gets the plain background, so at most one is highlighted.
     */
    private void applyOperatorSelection(int operatorCode) {
        for (Map.Entry<Integer, TextView> entry : operatorViews.entrySet()) {
            TextView textView = entry.getValue();
            boolean selected = textView.getVisibility() == View.VISIBLE
                    && entry.getKey() == operatorCode;
            setSelectableBackground(textView, selected);
        }
    }

    /**
     * Disabled chips, meaning types with no price for the current bitrate, ignore clicks. After a
     * change both the cost and its unit are refreshed.
     */
    private void onBillingTypeSelected(int billingType) {
        TextView view = billingTypeViews.get(billingType);
        if (view == null || !view.isEnabled()) {
            return;
        }
        selectedBillingType = billingType;
        for (Map.Entry<Integer, TextView> entry : billingTypeViews.entrySet()) {
            TextView textView = entry.getValue();
            boolean selected = entry.getKey().equals(billingType);
            setSelectableBackground(textView, selected);
        }
        updateCostDisplay();
        updateCostUnit();
    }

    /**
     * Largest scroll offset the row allows, or 0 when the content is narrower than the row.
     */
    private int calculateGroupMaxScrollX() {
        return Math.max(0, llGroupContent.getWidth() - hsvGroupList.getWidth());
    }

    /**
     * Returns the card whose left edge is closest to scrollX, and ties go to the lower index. With
     * a 217 px step, scrollX 300 is 300, 83 and 134 px from 0, 217 and 434, so card 1 wins. An
     * empty list gives 0.
     */
    private int calculateGroupSelectedPosition(int scrollX) {
        if (groupItems.isEmpty()) {
            return 0;
        }
        int itemWidth = groupCardWidthPx + groupCardMarginPx;
        int bestPosition = 0;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < groupItems.size(); i++) {
            int targetX = i * itemWidth;
            int distance = Math.abs(targetX - scrollX);
            if (distance < minDistance) {
                minDistance = distance;
                bestPosition = i;
            }
        }
        return bestPosition;
    }

    /**
     * Out-of-range indexes are ignored. The two rebuilt sections in turn refresh the billing
     * options and the cost.
     */
    private void selectGroup(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= groupItems.size()) {
            return;
        }
        selectedGroupIndex = groupIndex;
        EquipmentSelectionResponse.EquipmentSelectionGroup group = groupItems.get(groupIndex);
        updateOperatorSection(group);
        updateBitrateSection(group);
    }

    /**
     * Clears the operator choice on every group change. All chips are hidden; then the group's
     * operators that have a chip are shown with the server's labels, and the first one shown is
     * selected. A null available count counts as available.
     */
    private void updateOperatorSection(EquipmentSelectionResponse.EquipmentSelectionGroup group) {
        selectedOperatorCode = null;
        boolean hasAvailableDevice = group.getAvailableCount() == null || group.getAvailableCount() > 0;

        for (TextView view : operatorViews.values()) {
            view.setVisibility(View.GONE);
            setSelectableBackground(view, false);
        }
        if (tvNothing != null) {
            tvNothing.setVisibility(View.GONE);
        }

        List<EquipmentSelectionResponse.OperatorInfo> operators = group.getOperators();
        // Zero capacity, a missing list, or a list with no known code shows tvNothing and leaves
        // selectedOperatorCode null.
        if (!hasAvailableDevice || operators == null || operators.isEmpty()) {
            showNoOperatorOption();
            return;
        }

        boolean hasVisibleOperator = false;
        for (EquipmentSelectionResponse.OperatorInfo operatorInfo : operators) {
            TextView view = operatorViews.get(operatorInfo.getCode());
            if (view == null) {
                continue;
            }
            view.setVisibility(View.VISIBLE);
            view.setText(operatorInfo.getLabel());
            // Only the first listed operator that has a chip becomes the default.
            if (selectedOperatorCode == null) {
                selectedOperatorCode = operatorInfo.getCode();
            }
            hasVisibleOperator = true;
        }

        if (!hasVisibleOperator) {
            showNoOperatorOption();
            return;
        }

        if (selectedOperatorCode != null) {
            applyOperatorSelection(selectedOperatorCode);
        }
    }

    private void showNoOperatorOption() {
        if (tvNothing != null) {
            tvNothing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the bitrate chips for the group. The previous index is kept if it still fits,
     * otherwise it falls back to 0; for example, index 2 from a three-bitrate group becomes 0 in a
     * two-bitrate group. With no bitrates the index becomes -1, the cost shows "0.00" and every
     * billing chip is disabled.
     */
    private void updateBitrateSection(EquipmentSelectionResponse.EquipmentSelectionGroup group) {
        llBitrateContent.removeAllViews();
        bitrateTextViews.clear();

        List<EquipmentSelectionResponse.BitrateInfo> bitrates = group.getBitrates();
        if (bitrates == null || bitrates.isEmpty()) {
            selectedBitrateIndex = -1;
            tvCost.setText("0.00");
            disableAllBillingTypes();
            return;
        }

        int itemSpacing = dpToPx(7);
        for (int i = 0; i < bitrates.size(); i++) {
            EquipmentSelectionResponse.BitrateInfo bitrateInfo = bitrates.get(i);
            TextView textView = createBitrateTextView();
            textView.setText(formatBitrateLabel(bitrateInfo.getBitrate()));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(47),dpToPx(20));
            if (i > 0) {
                params.leftMargin = itemSpacing;
            }
            textView.setLayoutParams(params);
            final int index = i;
            // The handler reads through getSelectedBitrateInfo, so the bitrate is taken from the
            // group selected at click time. Chips are rebuilt on every group change.
            textView.setOnClickListener(v -> {
                selectedBitrateIndex = index;
                updateBitrateSelection();
                updateBillingOptions(getSelectedBitrateInfo());
                updateCostDisplay();
            });

            llBitrateContent.addView(textView);
            bitrateTextViews.add(textView);
        }

        if (selectedBitrateIndex >= bitrates.size() || selectedBitrateIndex < 0) {
            selectedBitrateIndex = 0;
        }
        updateBitrateSelection();
        updateBillingOptions(bitrates.get(selectedBitrateIndex));
        updateCostDisplay();
    }

    /**
     * Chips are styled in code. Their text size is set in dip, so system font scaling does not
     * change it, matching the normalized layout.
     */
    private TextView createBitrateTextView() {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(47), dpToPx(20)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.default_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        textView.setIncludeFontPadding(false);
        textView.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6);
        return textView;
    }

    /**
     * Highlights the chip at selectedBitrateIndex. With -1 none is highlighted.
     */
    private void updateBitrateSelection() {
        for (int i = 0; i < bitrateTextViews.size(); i++) {
            TextView text = bitrateTextViews.get(i);
            setSelectableBackground(text, i == selectedBitrateIndex);
        }
    }

    /**
     * A billing chip is enabled only if the bitrate has a price for that type. The current type
     * stays selected while it is still priced; otherwise the first priced type met in the map's
     * iteration order is selected. If no type is priced, all chips stay unhighlighted,
     * selectedBillingType keeps its old value and the caller's updateCostDisplay shows "0.00". A
     * null bitrate disables everything.
     */
    private void updateBillingOptions(EquipmentSelectionResponse.BitrateInfo bitrateInfo) {
        if (bitrateInfo == null) {
            disableAllBillingTypes();
            return;
        }

        boolean tmpSelect =false;
        for (Map.Entry<Integer, TextView> entry : billingTypeViews.entrySet()) {
            Integer billingType = entry.getKey();
            TextView textView = entry.getValue();
            EquipmentSelectionResponse.BillingPrice price = findPriceByType(bitrateInfo, billingType);
            if (price == null) {
                textView.setEnabled(false);
                textView.setAlpha(0.4f);
                setSelectableBackground(textView, false);
            } else {
                textView.setEnabled(true);
                textView.setAlpha(1f);
                if (selectedBillingType == null) {
                    selectedBillingType = billingType;
                }
                if (billingType.equals(selectedBillingType)) {
                    setSelectableBackground(textView, true);
                    tmpSelect=true;
                } else {
                    setSelectableBackground(textView, false);
                }
            }
        }
        // The second pass runs only when the current type has no price for this bitrate.
        if  (!tmpSelect){
            for (Map.Entry<Integer, TextView> entry : billingTypeViews.entrySet()) {
                Integer billingType = entry.getKey();
                TextView textView = entry.getValue();
                EquipmentSelectionResponse.BillingPrice price = findPriceByType(bitrateInfo, billingType);
                if (price != null){
                    selectedBillingType=billingType;
                    setSelectableBackground(textView, true);
                    break;
                }
            }

        }
        updateCostUnit();
    }
    private void updateCostUnit() {
        if (tvCostUnit == null){
            return;
        }
        if (selectedBillingType != null){
            // Real-time billing costs per hour. Every other type shows a plain coin amount.
            tvCostUnit.setText(selectedBillingType == DeviceConstant.BillingTypes.TIMING.getValue() ? "金币/小时" : "金币");

        }else{
            tvCostUnit.setText("金币");
        }

    }

    /**
     * Greys out and unhighlights every billing chip. selectedBillingType is left unchanged.
     */
    private void disableAllBillingTypes() {
        for (TextView textView : billingTypeViews.values()) {
            textView.setEnabled(false);
            textView.setAlpha(0.4f);
            setSelectableBackground(textView, false);
        }
    }

    /**
     * Returns the first price whose type equals billingType. Prices with a null type never match,
     * and a missing bitrate or price list gives null.
     */
    private EquipmentSelectionResponse.BillingPrice findPriceByType(
            EquipmentSelectionResponse.BitrateInfo bitrateInfo, Integer billingType) {
        if (bitrateInfo == null || bitrateInfo.getPrices() == null) {
            return null;
        }
        for (EquipmentSelectionResponse.BillingPrice price : bitrateInfo.getPrices()) {
            if (price.getBillingType() != null && price.getBillingType().equals(billingType)) {
                return price;
            }
        }
        return null;
    }

    /**
     * Shows the coin amount as String.valueOf gives it. A break anywhere in the chain group,
     * bitrate, price, or a null amount, shows "0.00".
     */
    private void updateCostDisplay() {
        EquipmentSelectionResponse.BillingPrice selectedPrice = getSelectedBillingPrice();
        if (selectedPrice == null || selectedPrice.getPriceCoins() == null) {
            tvCost.setText("0.00");
            return;
        }
        tvCost.setText(String.valueOf(selectedPrice.getPriceCoins()));
    }

    private EquipmentSelectionResponse.EquipmentSelectionGroup getSelectedGroup() {
        if (selectedGroupIndex < 0 || selectedGroupIndex >= groupItems.size()) {
            return null;
        }
        return groupItems.get(selectedGroupIndex);
    }

    /**
     * Each getter in this chain returns null for an out-of-range index or missing data, so callers
     * need only one null check on the final result.
     */
    private EquipmentSelectionResponse.BitrateInfo getSelectedBitrateInfo() {
        EquipmentSelectionResponse.EquipmentSelectionGroup group = getSelectedGroup();
        if (group == null || group.getBitrates() == null) {
            return null;
        }
        if (selectedBitrateIndex < 0 || selectedBitrateIndex >= group.getBitrates().size()) {
            return null;
        }
        return group.getBitrates().get(selectedBitrateIndex);
    }

    private EquipmentSelectionResponse.BillingPrice getSelectedBillingPrice() {
        EquipmentSelectionResponse.BitrateInfo bitrateInfo = getSelectedBitrateInfo();
        if (bitrateInfo == null || selectedBillingType == null) {
            return null;
        }
        return findPriceByType(bitrateInfo, selectedBillingType);
    }

    /**
     * Snaps the group row to the nearest card once the user stops scrolling. Each scroll event
     * restarts a 100 ms timer; the timer task then checks every 50 ms and snaps only when the
     * offset has not changed since its last check.
     */
    private void setupGroupScrollListener() {
        if (hsvGroupList == null) {
            return;
        }
        hsvGroupList.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            private int lastScrollX = 0;
            // The observer reports every scroll in the window; only a move of the group row counts.
            private int seenScrollX = 0;

            private final Runnable scrollerTask = new Runnable() {
                @Override
                public void run() {
                    if (hsvGroupList == null) {
                        return;
                    }
                    int scrollX = hsvGroupList.getScrollX();
                    if (lastScrollX == scrollX) {
                        snapGroupToNearestCard();
                    } else {
                        lastScrollX = scrollX;
                        hsvGroupList.postDelayed(this, 50);
                    }
                }
            };

            @Override
            public void onScrollChanged() {
                boolean groupRowMoved = hsvGroupList.getScrollX() != seenScrollX;
                seenScrollX = hsvGroupList.getScrollX();
                // Events that did not move this row, events during a programmatic scroll, and
                // events with no groups are ignored.
                if (!groupRowMoved || suppressGroupSnap || groupItems.isEmpty()) {
                    return;
                }
                // Removing the task before posting it keeps at most one pending check.
                hsvGroupList.removeCallbacks(scrollerTask);
                hsvGroupList.postDelayed(scrollerTask, 100);
            }
        });
    }

    /**
     * selectGroup runs even when the nearest group is already selected, so the operator choice
     * returns to that group's first shown operator.
     */
    private void snapGroupToNearestCard() {
        if (groupItems.isEmpty()) {
            return;
        }
        int scrollX = hsvGroupList.getScrollX();
        int selectedPosition = calculateGroupSelectedPosition(scrollX);
        scrollGroupToPosition(selectedPosition);
        groupAdapter.setSelectedPosition(selectedPosition);
        selectGroup(selectedPosition);
    }

    /**
     * Scrolls so the card at position sits at the row's left edge, limited to the scroll range.
     * With a 217 px step and a 500 px maximum, position 3 asks for 651 px and is limited to 500
     * px.
     */
    private void scrollGroupToPosition(int position) {
        if (hsvGroupList == null) {
            return;
        }
        // Suppressing first keeps the scroll events from this call out of the snap listener.
        suppressGroupSnapTemporarily();
        int itemWidth = groupCardWidthPx + groupCardMarginPx;
        int targetX = position * itemWidth;
        int maxScrollX = calculateGroupMaxScrollX();
        if (targetX > maxScrollX) {
            targetX = maxScrollX;
        }
        hsvGroupList.smoothScrollTo(Math.max(0, targetX), 0);
    }

    /**
     * The listener ignores scroll events during the 200 ms after this call; a posted task then
     * clears the flag.
     */
    private void suppressGroupSnapTemporarily() {
        suppressGroupSnap = true;
        hsvGroupList.postDelayed(() -> suppressGroupSnap = false, 200);
    }

    /**
     * A null bitrate shows "--". Otherwise the number is followed by "Mbps", so 20 becomes
     * "20Mbps".
     */
    private String formatBitrateLabel(Integer bitrate) {
        if (bitrate == null) {
            return "--";
        }
        return bitrate + "Mbps";
    }

    /**
     * Server operator codes 0, 1 and 2 map to the three chips. updateOperatorSection shows only
     * codes found here.
     */
    private void initOperatorMap() {
        operatorViews.put(0, tvOperatorDx);
        operatorViews.put(1, tvOperatorYd);
        operatorViews.put(2, tvOperatorLd);
    }

    /**
     * Map keys are the billing type codes compared with BillingPrice.getBillingType(). TIMING is
     * the default set on selectedBillingType.
     */
    private void initBillingTypeMap() {
        billingTypeViews.put(DeviceConstant.BillingTypes.TIMING.getValue(), tvRealTimeBilling);
        billingTypeViews.put(DeviceConstant.BillingTypes.BYDAY.getValue(), tvBilledByDay);
        billingTypeViews.put(DeviceConstant.BillingTypes.BYWEEK.getValue(), tvBilledByWeek);
        billingTypeViews.put(DeviceConstant.BillingTypes.BYMONTH.getValue(), tvBilledByMonth);
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 7 dp
     * at density 2.625 is 18.375, and 18.875 truncates to 18.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Selection is shown only by swapping the background drawable. A null view is skipped.
     */
    private void setSelectableBackground(TextView textView, boolean selected) {
        if (textView == null) {
            return;
        }
        int backgroundRes = selected
                ? R.drawable.btn_bg_ripple_radius_6_blue
                : R.drawable.btn_bg_ripple_radius_6;
        textView.setBackgroundResource(backgroundRes);
    }
    /**
     * The operator and billing loops read the maps, so initViews must have filled them. Each
     * lambda captures its own key. The pay button starts disabled and is enabled only when coin
     * packages load.
     */
    @Override
    public void setupListener() {
        // 返回
        if (btnReturn != null) {
            btnReturn.setOnClickListener(v -> finish());
        }

        // 运营商选项
        for (Map.Entry<Integer, TextView> entry : operatorViews.entrySet()) {
            int operatorCode = entry.getKey();
            entry.getValue().setOnClickListener(v -> onOperatorSelected(operatorCode));
        }

        // 计费方式选项
        for (Map.Entry<Integer, TextView> entry : billingTypeViews.entrySet()) {
            int billingType = entry.getKey();
            entry.getValue().setOnClickListener(v -> onBillingTypeSelected(billingType));
        }
        // 开始按钮
        if (btnStart != null) {
            btnStart.setOnClickListener(v -> onStartButtonClicked());
        }
        // 用户协议
        if (tvUserAgreement != null) {
            tvUserAgreement.setOnClickListener(v -> RulesDialogFragment.show(getFragmentManager(),"用户协议","Useragreement.html"));
        }
        // 隐私政策
        if (tvPrivacyAgreement != null) {
            tvPrivacyAgreement.setOnClickListener(v -> RulesDialogFragment.show(getFragmentManager(),"隐私政策","PrivacyAgreement.html"));
        }
        // 确认支付按钮
        if (btnConfirmPayment != null) {
            btnConfirmPayment.setOnClickListener(v -> openOrderInfoDialog());
            btnConfirmPayment.setEnabled(false); // 默认禁用直到数据加载完成
        }

    }

    /**
     * Checks run in this order: login, a complete group/bitrate/price choice, capacity of the
     * group and the chosen operator, then the group and user ids. Each failure shows a toast and
     * stops.
     */
    private void onStartButtonClicked() {
        if (!UserManager.isLoggedIn()) {
            Toast.makeText(this, R.string.user_center_login_required, Toast.LENGTH_SHORT).show();
            return;
        }

        EquipmentSelectionResponse.EquipmentSelectionGroup group = getSelectedGroup();
        EquipmentSelectionResponse.BitrateInfo bitrateInfo = getSelectedBitrateInfo();
        EquipmentSelectionResponse.BillingPrice price = getSelectedBillingPrice();

        if (group == null || bitrateInfo == null || price == null) {
            Toast.makeText(this, R.string.equipment_start_selection_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isGroupSoldOut(group) || isOperatorSoldOut(group)) {
            Toast.makeText(this, R.string.equipment_start_no_capacity, Toast.LENGTH_SHORT).show();
            return;
        }

        Long groupId = group.getGroupId();
        UserInfo userInfo = UserManager.getUserInfo();

        if (groupId == null || userInfo == null || userInfo.getUserId() == null) {
            Toast.makeText(this, R.string.equipment_start_selection_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request carries the price's billing type and price id. The operator is added only
        // when one is selected, and the user must confirm in a dialog before the request is sent.
        GetAvailableDeviceRequest getAvailableDeviceRequest=new GetAvailableDeviceRequest();
        getAvailableDeviceRequest.setUserId(userInfo.getUserId());
        getAvailableDeviceRequest.setDeviceGroupId(groupId);
        getAvailableDeviceRequest.setBillingType(price.getBillingType());
        getAvailableDeviceRequest.setDevicePriceId(price.getDevicePriceId());
        if (selectedOperatorCode!=null) {
            getAvailableDeviceRequest.setOperatorCode(selectedOperatorCode);
        }
        LimeLog.info("GetAvailableDeviceRequest: "+getAvailableDeviceRequest);
        showStartConfirmationDialog(getAvailableDeviceRequest, group, bitrateInfo, price);
    }

    /**
     * The summary is built from the same objects the request was built from.
     */
    private void showStartConfirmationDialog(GetAvailableDeviceRequest request,
                                             EquipmentSelectionResponse.EquipmentSelectionGroup group,
                                             EquipmentSelectionResponse.BitrateInfo bitrateInfo,
                                             EquipmentSelectionResponse.BillingPrice price) {
        String summary = buildStartSummary(group, bitrateInfo, price);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.equipment_start_confirm_title)
                .setMessage(summary)
                .setPositiveButton(R.string.input_dialog_confirm, (d, which) -> {
                    d.dismiss();
                    allocateSelectedDevice(request);
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.dismiss())
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_backgroud);
        }
        // The buttons can be recoloured only after show(), because AlertDialog's getButton returns
        // null until the dialog is shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.default_color));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.default_color));
    }

    /**
     * Shows a spinner while the server allocates a device. A true result opens the device list
     * with extra_fast_refresh set and closes this screen. A false result or a failure only
     * dismisses the spinner and shows a message, using a default text when the message is empty.
     */
    private void allocateSelectedDevice(GetAvailableDeviceRequest request) {
        SpinnerDialog spinnerDialog = SpinnerDialog.displayDialog(this,
                getString(R.string.equipment_allocating_title),
                getString(R.string.equipment_allocating_message),
                false);
        deviceService.allocateDevice(request, new DeviceServiceInterface.AllocateDeviceCallback() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                runOnUiThread(() -> {
                    spinnerDialog.dismiss();
                    if (aBoolean) {
                        Toast.makeText(EquipmentSelectionActivity.this,
                                R.string.equipment_start_success,
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(EquipmentSelectionActivity.this, EquipmentListActivity.class);
                        intent.putExtra("extra_fast_refresh", true);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(EquipmentSelectionActivity.this,
                                R.string.equipment_start_failed_default,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> {
                    spinnerDialog.dismiss();
                    String errorMsg = TextUtils.isEmpty(message)
                            ? getString(R.string.equipment_start_failed_default)
                            : message;
                    Toast.makeText(EquipmentSelectionActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * A null count does not block starting; a count of zero or below does.
     */
    private boolean isGroupSoldOut(EquipmentSelectionResponse.EquipmentSelectionGroup group) {
        return group.getAvailableCount() != null && group.getAvailableCount() <= 0;
    }

    /**
     * Checks only the selected operator. With no selection or no matching entry, capacity is
     * assumed.
     */
    private boolean isOperatorSoldOut(EquipmentSelectionResponse.EquipmentSelectionGroup group) {
        if (selectedOperatorCode == null || group.getOperators() == null) {
            return false;
        }
        for (EquipmentSelectionResponse.OperatorInfo operatorInfo : group.getOperators()) {
            if (operatorInfo != null && operatorInfo.getCode() != null
                    && operatorInfo.getCode().equals(selectedOperatorCode)) {
                return operatorInfo.getAvailableCount() != null && operatorInfo.getAvailableCount() <= 0;
            }
        }
        return false;
    }

    /**
     * Builds one line per known value, joined by newlines, and leaves out missing parts. The
     * billing line indexes DeviceConstant.BillingTypeText with the type code, so it appears only
     * when that code is a valid index.
     */
    private String buildStartSummary(EquipmentSelectionResponse.EquipmentSelectionGroup group,
                                     EquipmentSelectionResponse.BitrateInfo bitrateInfo,
                                     EquipmentSelectionResponse.BillingPrice price) {
        StringBuilder builder = new StringBuilder();
        if (group != null && !TextUtils.isEmpty(group.getName())) {
            builder.append(getString(R.string.equipment_start_summary_group, group.getName()));
        }
        String operatorLabel = getCurrentOperatorLabel(group);
        if (!TextUtils.isEmpty(operatorLabel)) {
            builder.append('\n').append(getString(R.string.equipment_start_summary_operator, operatorLabel));
        }
        if (bitrateInfo != null && bitrateInfo.getBitrate() != null) {
            builder.append('\n').append(getString(R.string.equipment_start_summary_bitrate,
                    String.valueOf(bitrateInfo.getBitrate())));
        }
        if (selectedBillingType != null
                && selectedBillingType >= 0
                && selectedBillingType < DeviceConstant.BillingTypeText.length) {
            builder.append('\n').append(getString(R.string.equipment_start_summary_billing,
                    DeviceConstant.BillingTypeText[selectedBillingType]));
        }
        if (price != null && price.getPriceCoins() != null) {
            builder.append('\n').append(getString(R.string.equipment_start_summary_cost,
                    String.valueOf(price.getPriceCoins())));
        }
        return builder.toString();
    }

    /**
     * Returns the server's label for the selected operator, or null when there is no selection or
     * no match.
     */
    private String getCurrentOperatorLabel(EquipmentSelectionResponse.EquipmentSelectionGroup group) {
        if (group == null || group.getOperators() == null || selectedOperatorCode == null) {
            return null;
        }
        for (EquipmentSelectionResponse.OperatorInfo operatorInfo : group.getOperators()) {
            if (operatorInfo == null || operatorInfo.getCode() == null) {
                continue;
            }
            if (operatorInfo.getCode().equals(selectedOperatorCode)) {
                return operatorInfo.getLabel();
            }
        }
        return null;
    }

    /**
     * Retries are allowed while count is at most RETRY_LIMIT and the activity is neither finishing
     * nor destroyed, so a closing screen schedules no retry.
     */
    private boolean shouldRetry(int count) {
        return count <= RETRY_LIMIT && !isFinishing() && !isDestroyed();
    }

    /**
     * Falls back to llGroupContent when the anchor is null. With no view at all, the task runs at
     * once on the caller's thread, without the delay.
     */
    private void postRetry(View anchor, Runnable task) {
        View target = anchor != null ? anchor : llGroupContent;
        if (target != null) {
            // Posted from the main thread: a view that is not attached yet keeps the task in a
            // queue that other threads must not touch.
            runOnUiThread(() -> target.postDelayed(task, RETRY_DELAY_MS));
        } else {
            task.run();
        }
    }
    // 拉取金币套餐列表，失败时重试
    private void fetchGoldCoinPriceListWithRetry() {
        // Uses the same retry scheme as the selection config, with its own counter.
        GoldCoinPriceService goldCoinPriceService;
        goldCoinPriceService = new GoldCoinPriceService();
        goldCoinPriceService.getGoldCoinPriceList(new GoldCoinPriceService.GoldCoinPriceCallback() {

            @Override
            public void onSuccess(List<GlodenCoinsItem> glodenCoinsItemList) {
                priceRetryCount = 0;
                // 在主线程中更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 验证数据
                        if (glodenCoinsItemList == null || glodenCoinsItemList.isEmpty()) {
                            Toast.makeText(EquipmentSelectionActivity.this,
                                    "暂无金币套餐，请稍后重试",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 创建适配器并设置给GridView
                        glodenCoinsItemAdapter = new GlodenCoinsItemAdapter(
                                EquipmentSelectionActivity.this,
                                glodenCoinsItemList
                        );

                        // A new adapter is built for each successful load. The first package is
                        // preselected so the pay button works without a tap.
                        glodenCoinsGridView.setAdapter(glodenCoinsItemAdapter);

                        // 默认选中第一项
                        currentSelectedGlodenCoinsItem = glodenCoinsItemList.get(0);
                        glodenCoinsItemAdapter.setSelectedPosition(0);

                        // 点击事件（切换选中）
                        glodenCoinsGridView.setOnItemClickListener((parent, view, position, id) -> {

                            // The chosen package is tracked in this field, which
                            // openOrderInfoDialog and startPayment read.
                            currentSelectedGlodenCoinsItem = glodenCoinsItemList.get(position);
                            glodenCoinsItemAdapter.setSelectedPosition(position);
                        });

                        // 启用支付按钮
                        if (btnConfirmPayment != null) {
                            btnConfirmPayment.setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                // After the last failed retry the message is shown and the pay button is disabled.
                priceRetryCount++;
                if (shouldRetry(priceRetryCount)) {
                    postRetry(glodenCoinsGridView, EquipmentSelectionActivity.this::fetchGoldCoinPriceListWithRetry);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EquipmentSelectionActivity.this,
                                errorMsg,
                                Toast.LENGTH_LONG).show();

                        // 禁用支付按钮
                        if (btnConfirmPayment != null) {
                            btnConfirmPayment.setEnabled(false);
                        }
                    }
                });
            }
        });
    }
    /* ─────────────────────────────────────────────────────────────
     *  打开订单信息对话框
     * ───────────────────────────────────────────────────────────── */
    private void openOrderInfoDialog() {
        // Opens the order dialog for the selected package, passing 1 as the quantity. The listener
        // passes the chosen pay type and quantity to startPayment, which reads the package from
        // currentSelectedGlodenCoinsItem.
        if (currentSelectedGlodenCoinsItem == null) {
            Toast.makeText(this, "请先选择金币套餐", Toast.LENGTH_SHORT).show();
            return;
        }
        OrderInfoDialogFragment.show(getFragmentManager(), currentSelectedGlodenCoinsItem, 1, new OrderInfoDialogFragment.OnOrderPaymentListener() {
            @Override
            public void onRequestPayment(int selectedPayType, GlodenCoinsItem item, int quantity) {
                startPayment(selectedPayType, quantity);
            }
        });
    }

    /* ─────────────────────────────────────────────────────────────
     *  发起支付
     * ───────────────────────────────────────────────────────────── */
    private void startPayment(int payType, int quantity) {
        // Pay type 1 goes to WeChat and any other value goes to Alipay. Both send the user id and
        // the package's price id.
        if (currentSelectedGlodenCoinsItem == null) {
            Toast.makeText(this, R.string.user_center_redeem_code_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfo user = UserManager.getUserInfo();
        if (user == null || user.getUserId() == null) {
            Toast.makeText(this, R.string.user_center_login_required, Toast.LENGTH_SHORT).show();
            return;
        }
        Long userId = user.getUserId();
        Long priceId = currentSelectedGlodenCoinsItem.getGoldCoinPriceId();

        if (payType == 1) {
            performWeChatPay(userId, priceId, quantity);
        } else {
            performAliPay(userId, priceId, quantity);
        }
    }
    /**
     * Created and registered in initViews; performWeChatPay still checks it for null.
     */
    private IWXAPI wxApi;
    // 广播接收器是否已注册
    private boolean receiverRegistered = false;
    /* ─────────────────────────────────────────────────────────────
     *  微信支付
     * ───────────────────────────────────────────────────────────── */
    private void performWeChatPay(Long userId, Long priceId, int quantity) {
        // WeChat must be installed. The server returns signed prepay fields, which are copied
        // unchanged into PayReq and handed to WeChat by sendReq. This screen learns of a success
        // only through the WECHAT_PAY_SUCCESS broadcast handled by payResultReceiver.
        if (wxApi == null) {
            Toast.makeText(this, R.string.user_center_order_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查微信是否已安装
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        PaySerivice paySerivice = new PaySerivice();
        paySerivice.wxPay(userId, priceId, quantity, new PaySerivice.WxPayCallBack() {
            @Override
            public void onSuccess(WxPay wxPay) {
                runOnUiThread(() -> {
                    // 构建支付请求
                    PayReq req = new PayReq();
                    req.appId = wxPay.getAppId();
                    req.partnerId = wxPay.getPartnerId();
                    req.prepayId = wxPay.getPrepayId();
                    req.packageValue = wxPay.getPackageValue();
                    req.nonceStr = wxPay.getNonceStr();
                    req.timeStamp = wxPay.getTimeStamp();
                    req.sign = wxPay.getSign();

                    // 发送请求到微信
                    wxApi.sendReq(req);
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                runOnUiThread(() -> Toast
                        .makeText(EquipmentSelectionActivity.this,
                                errorMsg != null ? errorMsg : getString(R.string.user_center_order_load_failed),
                                Toast.LENGTH_SHORT)
                        .show());
            }
        });
    }

    /* ─────────────────────────────────────────────────────────────
     *  支付宝支付
     * ───────────────────────────────────────────────────────────── */
    private void performAliPay(Long userId, Long priceId, int quantity) {
        PaySerivice paySerivice = new PaySerivice();
        paySerivice.aliPay(userId, priceId, quantity, new PaySerivice.AliPayCallBack() {
            @Override
            public void onSuccess(String payOrder) {
                // payV2 blocks until the payment flow ends, so it runs on a new thread rather than
                // on the callback's thread or the UI thread.
                new Thread(() -> {
                    PayTask alipay = new PayTask(EquipmentSelectionActivity.this);
                    alipay.payV2(payOrder, true);
                }).start();
            }

            @Override
            public void onFailure(String errorMsg) {
                runOnUiThread(() -> Toast
                        .makeText(EquipmentSelectionActivity.this,
                                errorMsg != null ? errorMsg : getString(R.string.user_center_order_load_failed),
                                Toast.LENGTH_SHORT)
                        .show());
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // ✅ 注册广播接收器
        if (!receiverRegistered) {
            android.content.IntentFilter filter = new android.content.IntentFilter(
                    "WECHAT_PAY_SUCCESS"
            );
            // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within
            // this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(payResultReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(payResultReceiver, filter);
            }
            receiverRegistered = true;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // ✅ 注销广播接收器
        if (receiverRegistered) {
            unregisterReceiver(payResultReceiver);
            receiverRegistered = false;
        }
    }
    // 刷新用户余额
    private void refreshUserBalance() {
        // Without a logged-in user or the balance view, the view shows "0.00" and no request is
        // sent. Otherwise the server's balance replaces the text.
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null || userInfo.getUserId() == null || tvMyGoldCoins == null) {
            if (tvMyGoldCoins != null) tvMyGoldCoins.setText("0.00");
            return;
        }
        UserService userService = new UserService();
        userService.getUserBalanceById(userInfo.getUserId(), new UserService.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                runOnUiThread(() -> tvMyGoldCoins.setText(String.valueOf(user.getBalance())));
            }
            @Override
            public void onFailure(String errorMsg) {
                runOnUiThread(() -> Toast.makeText(EquipmentSelectionActivity.this,
                        errorMsg != null ? errorMsg : getString(R.string.user_center_balance_load_failed),
                        Toast.LENGTH_SHORT).show());
            }
        });
    }
    /**
     * 将视图树内所有 TextView 的 textSize 统一转换为 DIP 单位，消除字体缩放影响
     */
    private void normalizeTextSizeNoFontScale(View root) {
        if (root == null) {
            return;
        }
        // getTextSize is in pixels after font scaling, and dividing by scaledDensity gives the
        // size back in sp, which is then applied as dip. For 14 sp at density 2 with font scale
        // 1.3, the size is 36.4 px; 36.4 / 2.6 = 14, so the text becomes 14 dip, or 28 px. Buttons
        // are TextViews too, so they are rescaled.
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            float sizePx = tv.getTextSize();
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            if (scaledDensity > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizePx / scaledDensity);
            }
            tv.setIncludeFontPadding(false);
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                normalizeTextSizeNoFontScale(group.getChildAt(i));
            }
        }
    }
    /**
     * 支付结果广播接收器
     */
    private final android.content.BroadcastReceiver payResultReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // The action check matches the filter registered in onResume. A success refreshes the
            // balance from the server and shows a toast.
            if ("WECHAT_PAY_SUCCESS".equals(intent.getAction())) {
                // 支付成功,刷新金币余额
                refreshUserBalance();
                Toast.makeText(EquipmentSelectionActivity.this, "支付成功，金币已到账", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
