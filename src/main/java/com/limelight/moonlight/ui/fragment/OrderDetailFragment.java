/*
 * Shows the logged-in user's orders, recharge records and coupons in one list, or a "no order"
 * text when there is nothing to show. onViewCreated binds the views, creates the service, shows
 * the empty text and starts loadData. loadData asks OrderDetailSerivice for the user's data, and
 * its callback posts bindOrderData to the UI thread. bindOrderData chooses between the text and
 * the list and sets a new adapter.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.OrderDetailData;
import com.limelight.moonlight.model.entity.OrdersResponse;
import com.limelight.moonlight.model.entity.RechargeRecord;
import com.limelight.moonlight.model.response.CouponResponse;
import com.limelight.moonlight.service.Order.OrderDetailSerivice;
import com.limelight.moonlight.ui.adapter.OrderDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends Fragment {

    private OrderDetailSerivice orderDetailSerivice;
    private ListView orderDetailListView;
    private OrderDetailAdapter adapter;
    private TextView tv_no_order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_no_order = view.findViewById(R.id.tv_no_order);
        orderDetailListView = view.findViewById(R.id.orderDetialList);
        orderDetailSerivice=new OrderDetailSerivice();
        // The empty text is visible before any request, so it stays on screen when the user is not
        // logged in and until data arrives.
        tv_no_order.setVisibility(View.VISIBLE);
        loadData();

    }

    private void loadData() {
        if (!UserManager.isLoggedIn()) {
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.user_center_login_required, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The login check above comes first, so the user id is only read from UserManager for a
        // logged-in user.
        orderDetailSerivice.getOrderDetailList(UserManager.getUserInfo().getUserId(), new OrderDetailSerivice.OrderDetailCallback() {
            @Override
            public void onSuccess(OrderDetailData data) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The callback thread is not assumed to be the UI thread, so binding, which
                // touches views, is posted through the activity. A null activity means the
                // fragment has left its host, and the result is dropped.
                activity.runOnUiThread(() -> bindOrderData(data));
            }
        });
    }

    private void bindOrderData(OrderDetailData data) {
        // The fragment may have been removed by the time the posted runnable runs, so views are
        // only touched while it is still added.
        if (!isAdded() || data == null) {
            return;
        }
        List<OrdersResponse> ordersList = data.getOrdersList();
        List<RechargeRecord> rechargeRecordList = data.getRechargeRecordList();
        List<CouponResponse> couponList = data.getCouponList();
        // Missing lists become empty lists, so the emptiness test and the adapter never get null
        // for them.
        if(ordersList==null){
            ordersList=new ArrayList<>();
        }
        if(rechargeRecordList==null){
            rechargeRecordList=new ArrayList<>();
        }
        if(couponList==null){
            couponList=new ArrayList<>();
        }
        // Example: no orders, two recharge records and null coupons give noData false, so the list
        // is shown and the text hidden.
        boolean noData = ordersList.isEmpty() && rechargeRecordList.isEmpty() && couponList.isEmpty();
        if (noData) {
            tv_no_order.setVisibility(View.VISIBLE);
            orderDetailListView.setVisibility(View.GONE);
        } else {
            tv_no_order.setVisibility(View.GONE);
            orderDetailListView.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every bind, even when all three lists are empty.
        adapter = new OrderDetailAdapter(getActivity(), rechargeRecordList, ordersList, couponList);
        orderDetailListView.setAdapter(adapter);
    }

}
