/*
 * Shows an order dialog for a coin package, where the user picks a quantity and a payment method.
 * show puts the package and a quantity of at least 1 into the arguments and sets the listener.
 * onInitView reads them back, wires the minus, plus and two payment buttons, and draws once. Each
 * quantity change redraws through updateDisplay. A payment click passes the type, package and
 * quantity to the listener and then closes the dialog.
 */
package com.limelight.moonlight.ui.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.base.BaseDialogFragment;
import com.limelight.moonlight.base.DialogConfig;
import com.limelight.moonlight.model.adapter.GlodenCoinsItem;

import java.math.BigDecimal;

/**
 * 订单信息弹窗
 * <p>
 * 用法：
 * OrderInfoDialogFragment.show(
 *     getSupportFragmentManager(),
 *     item,
 *     1,
 *     (paymentType, item, quantity) -> { ... });
 */
public class OrderInfoDialogFragment extends BaseDialogFragment {

    private static final String ARG_ITEM = "arg_item";
    private static final String ARG_QUANTITY = "arg_quantity";

    public interface OnOrderPaymentListener {
        void onRequestPayment(int paymentType, GlodenCoinsItem item, int quantity);
    }

    private OnOrderPaymentListener paymentListener;
    private GlodenCoinsItem goldItem;
    /**
     * The quantity stays at 1 or more: show and onInitView both clamp it, and minus stops at 1.
     * Plus has no upper limit.
     */
    private int currentQuantity = 1;

    private TextView tvGoldCoin;
    private TextView tvGoldCoinPrice;
    private TextView tvTotal;
    private TextView tvQuantity;
    private LinearLayout btnZfb;
    private LinearLayout btnWx;

    public static void show(FragmentManager fm, GlodenCoinsItem item, int quantity, OnOrderPaymentListener listener) {
        OrderInfoDialogFragment dialog = new OrderInfoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, item);
        // A quantity of 0 or -3, for example, becomes 1.
        args.putInt(ARG_QUANTITY, Math.max(1, quantity));
        dialog.setArguments(args);
        dialog.setOnOrderPaymentListener(listener);
        dialog.setDialogConfig(DialogConfig.create()
                .setDimAmount(0.7f)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true));
        dialog.show(fm, "order_info_dialog");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_order_info;
    }

    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The package may be null if it is missing from the arguments; updateDisplay and
            // dispatchPayment both handle that.
            goldItem = (GlodenCoinsItem) args.getSerializable(ARG_ITEM);
            currentQuantity = Math.max(1, args.getInt(ARG_QUANTITY, 1));
        }

        tvGoldCoin = contentView.findViewById(R.id.tv_gold_coin);
        tvGoldCoinPrice = contentView.findViewById(R.id.tv_gold_coin_price);
        tvTotal = contentView.findViewById(R.id.tv_total);
        tvQuantity = contentView.findViewById(R.id.number_seekbar_number);
        View btnMinus = contentView.findViewById(R.id.number_seekbar_minus);
        View btnAdd = contentView.findViewById(R.id.number_seekbar_add);
        btnZfb = contentView.findViewById(R.id.btn_zfb);
        btnWx = contentView.findViewById(R.id.btn_wx);

        btnMinus.setOnClickListener(v -> {
            if (currentQuantity <= 1) {
                return;
            }
            currentQuantity--;
            updateDisplay();
        });

        btnAdd.setOnClickListener(v -> {
            currentQuantity++;
            updateDisplay();
        });

        // payment type: 0 = Alipay, 1 = WeChat
        btnZfb.setOnClickListener(v -> dispatchPayment(0));
        btnWx.setOnClickListener(v -> dispatchPayment(1));

        updateDisplay();
    }

    public void setOnOrderPaymentListener(OnOrderPaymentListener listener) {
        this.paymentListener = listener;
    }

    private void updateDisplay() {
        if (goldItem == null) {
            // Without a package every amount shows as zero, while the quantity is still displayed.
            tvGoldCoin.setText("0.00");
            tvGoldCoinPrice.setText("0");
            tvTotal.setText("0");
        } else {
            int gold = goldItem.getNumberOfGoldCoins() == null ? 0 : goldItem.getNumberOfGoldCoins();
            // Gift coins count only when the flag is exactly TRUE and a gift count exists. A null
            // flag means no gift.
            int gift = Boolean.TRUE.equals(goldItem.getIsGiftGoldCoins()) && goldItem.getNumberOfGoldCoinsGifted() != null
                    ? goldItem.getNumberOfGoldCoinsGifted() : 0;
            // For example, 100 coins with 20 gifted reads "100 （赠20）", and with no gift just
            // "100".
            String goldText = gift > 0 ? gold + " （赠" + gift + "）" : String.valueOf(gold);
            tvGoldCoin.setText(goldText);

            BigDecimal price = goldItem.getPrice() == null ? BigDecimal.ZERO : goldItem.getPrice();
            tvGoldCoinPrice.setText(formatPrice(price));

            // BigDecimal keeps the total exact: a price of 6.50 times quantity 3 gives 19.50,
            // which is shown as 19.5.
            BigDecimal totalPrice = price.multiply(BigDecimal.valueOf(currentQuantity));
            tvTotal.setText(formatPrice(totalPrice));
        }

        tvQuantity.setText(String.valueOf(currentQuantity));
        setPaymentSelected(btnZfb, true);
        setPaymentSelected(btnWx, false);
    }

    private void dispatchPayment(int paymentType) {
        // Without a listener or a package no payment is requested, but the dialog still closes.
        if (paymentListener != null && goldItem != null) {
            paymentListener.onRequestPayment(paymentType, goldItem, currentQuantity);
        }
        dismiss();
    }

    private void setPaymentSelected(View view, boolean selected) {
        if (view == null) {
            return;
        }
        view.setBackgroundResource(selected
                ? R.drawable.btn_bg_ripple_radius_6
                : R.drawable.btn_bg_ripple_radius_6);
    }

    private String formatPrice(BigDecimal price) {
        if (price == null) {
            return "0";
        }
        // Drops trailing zeros and avoids scientific notation. 10.00 prints as 10, whereas
        // stripTrailingZeros followed by toString would give 1E+1.
        return price.stripTrailingZeros().toPlainString();
    }
}
