/*
 * Merges recharge records, device orders and coupon redemptions into one list view, newest first.
 * The constructor joins the three lists and sorts them once with the timestamp comparator.
 * getItemViewType maps each element's class to a view type, and getView inflates or reuses the
 * matching row layout and fills it from the element. Each row kind keeps its own holder under its
 * own tag key, so getItemViewType and getView must agree on the type of each position.
 */
package com.limelight.moonlight.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.constant.DeviceConstant;
import com.limelight.moonlight.model.entity.OrdersResponse;
import com.limelight.moonlight.model.entity.RechargeRecord;
import com.limelight.moonlight.model.response.CouponResponse;
import com.limelight.utils.MathUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
    /**
     * Holds elements of the three entity types mixed together. Their order is set by the sort in
     * the constructor and does not change afterwards.
     */
    private List<Object> data = new ArrayList<>();
    private Context context;

    public OrderDetailAdapter (
        Context context,
        List<RechargeRecord> ls_RechargeRecord,
        List<OrdersResponse> ls_DeviceOrder,
        List<CouponResponse> ls_CouponResponse) {

        this.context = context;
        // Null lists are skipped, so any of the three sources can be absent.
        if (ls_RechargeRecord !=null){
            data.addAll(ls_RechargeRecord);
        }
        if (ls_DeviceOrder !=null){
            data.addAll(ls_DeviceOrder);
        }
        if (ls_CouponResponse !=null){
            data.addAll(ls_CouponResponse);
        }

        // Sorts newest first across all three types. Collections.sort is stable, so entries with
        // equal times keep their insertion order: recharge records, then device orders, then
        // coupons. This includes every entry without a time, since those count as 0.
        Collections.sort(data, new MyComparator());


    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here; the list view asks only for positions below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the sorted order rather than the entity.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay above every value getItemViewType returns (0, 1 and 2), because the list
        // view uses those values to pick which recycled row to pass back.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order. An element that matches none of the three classes falls
        // through to type 0, the recharge layout.
        if (data.get(position) instanceof RechargeRecord){
            return 0;
        }else if (data.get(position) instanceof OrdersResponse){
            return 1;
        }else if (data.get(position) instanceof CouponResponse){
            return 2;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list view passes back only a convertView inflated for the same view type, so the
        // holder read from the tag below matches the layout.
        int itemViewType = getItemViewType(position);
        ViewHolderGoldCoin goldCoinHolder = null;
        ViewHolderDeviceOrder deviceOrderViewHolder = null;
        ViewHolderCoupon couponResponseViewHolder =null;
        // A new row creates all three holders, but only the one for this view type is filled and
        // stored as a tag.
        if (convertView == null){
            goldCoinHolder = new ViewHolderGoldCoin();

            deviceOrderViewHolder = new ViewHolderDeviceOrder();

            couponResponseViewHolder = new ViewHolderCoupon();


            switch (itemViewType){
                case 0:
                    //充值记录
                    convertView = View.inflate(context, R.layout.gold_coin_detail_item, null);
                    goldCoinHolder.tv_gold_coin_order_amout = convertView.findViewById(R.id.tv_gold_coin_order_amout);
                    goldCoinHolder.tv_gold_coin_order_num = convertView.findViewById(R.id.tv_gold_coin_order_num);
                    goldCoinHolder.tv_gold_coin_order_pay_method = convertView.findViewById(R.id.tv_gold_coin_order_pay_method);
                    goldCoinHolder.tv_gold_coin_order_id = convertView.findViewById(R.id.tv_gold_coin_order_id);
                    goldCoinHolder.tv_gold_coin_order_status = convertView.findViewById(R.id.tv_gold_coin_order_status);
                    goldCoinHolder.tv_gold_coin_order_buy_time = convertView.findViewById(R.id.tv_gold_coin_order_buy_time);
                    // Each type uses its own tag key, so the lookup in the else branch reads back
                    // exactly the holder stored for this layout.
                    convertView.setTag(R.id.tag_first, goldCoinHolder);
                    break;
                case 1:
                    //设备订单
                    convertView = View.inflate(context, R.layout.device_order_detail_item, null);
                    deviceOrderViewHolder.tv_device_order_billing_type = convertView.findViewById(R.id.tv_device_order_billing_type);
                    deviceOrderViewHolder.tv_device_order_coin_num = convertView.findViewById(R.id.tv_device_order_coin_num);
                    deviceOrderViewHolder.tv_device_order_name = convertView.findViewById(R.id.tv_device_order_name);
                    deviceOrderViewHolder.tv_device_order_start_time = convertView.findViewById(R.id.tv_device_order_start_time);
                    deviceOrderViewHolder.tv_device_order_used_time = convertView.findViewById(R.id.tv_device_order_used_time);
                    deviceOrderViewHolder.tv_device_order_end_time = convertView.findViewById(R.id.tv_device_order_end_time);
                    deviceOrderViewHolder.tv_device_order_status = convertView.findViewById(R.id.tv_device_order_status);
                    convertView.setTag(R.id.tag_second, deviceOrderViewHolder);
                    break;
                case 2:
                    //优惠券记录
                    convertView = View.inflate(context, R.layout.coupon_detail_item, null);
                    couponResponseViewHolder.tv_coupon_amount = convertView.findViewById(R.id.tv_coupon_amount);
                    couponResponseViewHolder.tv_coupon_discount_code = convertView.findViewById(R.id.tv_coupon_discount_code);
                    couponResponseViewHolder.tv_coupon_redeemed_at = convertView.findViewById(R.id.tv_coupon_redeemed_at);
                    convertView.setTag(R.id.tag_third, couponResponseViewHolder);
                    break;
                default:
                    break;
            }

        }else {
            switch (itemViewType){
                case 0:
                    goldCoinHolder = (ViewHolderGoldCoin) convertView.getTag(R.id.tag_first);
                    break;
                case 1:
                    deviceOrderViewHolder = (ViewHolderDeviceOrder) convertView.getTag(R.id.tag_second);
                    break;
                case 2:
                    couponResponseViewHolder = (ViewHolderCoupon) convertView.getTag(R.id.tag_third);
                    break;
                default:
                    break;
            }

        }

        // Renders timestamps with zero-padded fields in 24-hour time. A new formatter is created
        // on each getView call.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Object o = data.get(position);
        switch (itemViewType){

            case 0:
                RechargeRecord rechargeRecord = (RechargeRecord) o;
                goldCoinHolder.tv_gold_coin_order_amout.setText(rechargeRecord.getRechargeAmount().toString());
                goldCoinHolder.tv_gold_coin_order_id.setText(rechargeRecord.getTransactionId());
                goldCoinHolder.tv_gold_coin_order_num.setText(rechargeRecord.getCoins().toString());
                goldCoinHolder.tv_gold_coin_order_pay_method.setText(rechargeRecord.getPaymentMethod());
                // The status value indexes the status text array directly, so it must be non-null
                // and within that array's bounds.
                goldCoinHolder.tv_gold_coin_order_status.setText(DeviceConstant.order_status[rechargeRecord.getStatus().intValue()]);
                // A missing creation time leaves the field blank instead of formatting null.
                goldCoinHolder.tv_gold_coin_order_buy_time.setText(rechargeRecord.getCreatedAt() == null ? "" : dateFormat.format(rechargeRecord.getCreatedAt()));
                break;
            case 1:
                OrdersResponse ordersResponse = (OrdersResponse) o;
                // The billing type also indexes a text array, so it must be a valid, non-null
                // index.
                deviceOrderViewHolder.tv_device_order_billing_type.setText(DeviceConstant.BillingTypeText[ordersResponse.getBillingType().intValue()]);
                deviceOrderViewHolder.tv_device_order_coin_num.setText(ordersResponse.getCoins().toString());
                deviceOrderViewHolder.tv_device_order_name.setText(ordersResponse.getDeviceName());
                deviceOrderViewHolder.tv_device_order_start_time.setText(ordersResponse.getServiceStartTime() == null ? "" : dateFormat.format(ordersResponse.getServiceStartTime()));
                // The usage time is derived by MathUtils from the raw start and end times.
                deviceOrderViewHolder.tv_device_order_used_time.setText(MathUtils.calculateTimeDifference(ordersResponse.getServiceStartTime(), ordersResponse.getServiceEndTime()));
                // A null end time is shown as 未结束 (not ended), which marks an order that is still
                // running.
                deviceOrderViewHolder.tv_device_order_end_time.setText(ordersResponse.getServiceEndTime() == null ? "未结束" : dateFormat.format(ordersResponse.getServiceEndTime()));
                deviceOrderViewHolder.tv_device_order_status.setText(DeviceConstant.recharge_status[ordersResponse.getStatus().intValue()]);
                break;
            case 2:
                CouponResponse couponResponse = (CouponResponse) o;
                couponResponseViewHolder.tv_coupon_amount.setText(String.valueOf(couponResponse.getAmount()));
                couponResponseViewHolder.tv_coupon_discount_code.setText(couponResponse.getDiscountCode());
                couponResponseViewHolder.tv_coupon_redeemed_at.setText(couponResponse.getRedeemedAt() == null ? "" : dateFormat.format(couponResponse.getRedeemedAt()));
                break;
            default:
                break;

        }
        return convertView;
    }

    private static class ViewHolderGoldCoin{
        TextView tv_gold_coin_order_amout;
        TextView tv_gold_coin_order_num;
        TextView tv_gold_coin_order_pay_method;
        TextView tv_gold_coin_order_id;
        TextView tv_gold_coin_order_status;
        TextView tv_gold_coin_order_buy_time;
    }

    private static class ViewHolderDeviceOrder{
        TextView tv_device_order_billing_type;
        TextView tv_device_order_coin_num;
        TextView tv_device_order_name;
        TextView tv_device_order_start_time;
        TextView tv_device_order_used_time;
        TextView tv_device_order_end_time;
        TextView tv_device_order_status;
    }

    private static class ViewHolderCoupon{
        TextView tv_coupon_amount;
        TextView tv_coupon_discount_code;
        TextView tv_coupon_redeemed_at;
    }


    /**
     * Orders elements by their own timestamp, newest first. getTime picks the field per type:
     * creation time for recharges, service start for device orders, and redemption time for
     * coupons.
     */
    private static class MyComparator implements Comparator<Object> {


        private long getTime(Object o) {
            if (o instanceof RechargeRecord) {
                RechargeRecord record = (RechargeRecord) o;
                // A missing time counts as 0, the epoch, which sorts the entry after every dated
                // one.
                return record.getCreatedAt() != null ? record.getCreatedAt().getTime() : 0;
            } else if (o instanceof OrdersResponse) {
                OrdersResponse response = (OrdersResponse) o;
                return response.getServiceStartTime() != null ? response.getServiceStartTime().getTime() : 0;
            } else if (o instanceof CouponResponse) {
                CouponResponse couponResponse = (CouponResponse) o;
                return couponResponse.getRedeemedAt() != null ? couponResponse.getRedeemedAt().getTime() : 0;
            }
            // Any other type also counts as 0.
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {

            long time1 = getTime(o1);
            long time2 = getTime(o2);
            // The arguments are swapped to get descending order. With o1 at 1000 and o2 at 2000 it
            // returns Long.compare(2000, 1000) = 1, which puts o2 first. Long.compare also avoids
            // the overflow that casting a long difference to int could cause.
            return Long.compare(time2, time1);
        }
    }
}
