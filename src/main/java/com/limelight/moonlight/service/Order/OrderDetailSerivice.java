/*
 * Fetches a user's order details from the backend with an asynchronous GET, passing userId as a
 * parameter. The body is parsed into an OrderDetailListResponse, and its data is passed to the
 * callback's onSuccess only when the parsed code is 200.
 */
package com.limelight.moonlight.service.Order;

import com.alibaba.fastjson.JSON;
import com.limelight.moonlight.model.entity.OrderDetailData;
import com.limelight.moonlight.model.response.OrderDetailListResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import okhttp3.Call;

public class OrderDetailSerivice {

    public interface OrderDetailCallback{
        public void onSuccess(OrderDetailData orderDetailData);
    }

    /**
     * userId must be non-null, because toString is called on it while the request is built.
     */
    public void getOrderDetailList(Long userId,OrderDetailCallback orderDetailCallback){
        OkHttpUtils
                .builder()
                .url("/order/getOrderDetailList")
                .addParam("userId",userId.toString())
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {

                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        OrderDetailListResponse result = JSON.parseObject(res, OrderDetailListResponse.class);
                        if(result != null && result.getCode() == 200) {
                            // data is passed on unchecked, so it may be null if the reply leaves
                            // it out.
                            OrderDetailData data = result.getData();
                            orderDetailCallback.onSuccess(data);
                        }
                    }
                });
    }
}
