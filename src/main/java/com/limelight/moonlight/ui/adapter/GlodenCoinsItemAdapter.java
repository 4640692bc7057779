/*
 * A BaseAdapter for recharge packages that shows the coin amount, the price and optional gift
 * coins, with one row highlighted. getView inflates a row only when none is recycled, but looks
 * its views up again on every call. It then fixes the text sizes, fills in the texts and sets the
 * normal or highlighted background. setSelectedPosition stores the index and calls
 * notifyDataSetChanged, so the host list rebinds the visible rows and the highlight moves.
 */
package com.limelight.moonlight.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.limelight.R;
import com.limelight.moonlight.model.adapter.GlodenCoinsItem;

import java.util.List;

public class GlodenCoinsItemAdapter extends BaseAdapter {
    /**
     * -1 highlights no row. The value is stored without a range check.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference; changes show after notifyDataSetChanged.
     */
    private List<GlodenCoinsItem> glodenCoinsItems;
    private Context context;
    /**
     * These three fields hold the views of the row being bound right now. applyTextSizing reads
     * them, so it must run after the lookups.
     */
    private TextView tv_gift_gold_coins;
    private TextView tv_gold_coins_amount;
    private TextView tv_price;
    public GlodenCoinsItemAdapter(Context context, List<GlodenCoinsItem> glodenCoinsItems) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.glodenCoinsItems = glodenCoinsItems;
    }
    @Override
    public int getCount() {
        return glodenCoinsItems.size();
    }

    @Override
    public GlodenCoinsItem getItem(int position) {
        return glodenCoinsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_recharge_card_item, parent, false);
        }

         tv_gift_gold_coins = convertView.findViewById(R.id.tv_gift_gold_coins);
         tv_gold_coins_amount = convertView.findViewById(R.id.tv_gold_coins_amount);
         tv_price = convertView.findViewById(R.id.tv_price);
        // 防止字体被系统自动缩放
        applyTextSizing();
         tv_gold_coins_amount.setText(glodenCoinsItems.get(position).getNumberOfGoldCoins().toString());
         tv_price.setText(glodenCoinsItems.get(position).getPrice().toString());
        // A gift package shows its bonus as text, e.g. a gift of 50 reads "赠50金币".
        if(glodenCoinsItems.get(position).getIsGiftGoldCoins()){
             tv_gift_gold_coins.setVisibility(View.VISIBLE);
             tv_gift_gold_coins.setEnabled(true);
             tv_gift_gold_coins.setText("赠"+glodenCoinsItems.get(position).getNumberOfGoldCoinsGifted().toString()+"金币");
        }else{
             // INVISIBLE rather than GONE keeps the gift line's space, so every row keeps its
             // height.
             tv_gift_gold_coins.setVisibility(View.INVISIBLE);
             tv_gift_gold_coins.setEnabled(false);
             tv_gift_gold_coins.setText("");
        }

        // Only the row at selectedPosition gets the checked background; every other row is reset,
        // which clears recycled highlights.
        if (selectedPosition != position){
            convertView.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6);
        }else {
            convertView.setBackgroundResource(R.drawable.btn_bg_ripple_check_radius_6);
        }
        return convertView;
    }

    /**
     * 禁用系统自适应字号，统一文本大小
     */
    private void applyTextSizing() {
        disableAutoSize(tv_gift_gold_coins);
        disableAutoSize(tv_gold_coins_amount);
        disableAutoSize(tv_price);
        // The amount is 12sp, and the gift and price texts are 8sp.
        if (tv_gift_gold_coins != null) {
            tv_gift_gold_coins.setIncludeFontPadding(false);
            tv_gift_gold_coins.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
        }
        if (tv_gold_coins_amount != null) {
            tv_gold_coins_amount.setIncludeFontPadding(false);
            tv_gold_coins_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        }
        if (tv_price != null) {
            tv_price.setIncludeFontPadding(false);
            tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
        }
    }

    private void disableAutoSize(TextView textView) {
        if (textView == null) {
            return;
        }
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
    }

    // 设置选中的位置
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
