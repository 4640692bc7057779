/*
 * Redeems a discount code for a user by POSTing the userId, the code and a fresh request id, then
 * reports the server's string payload. Both outcomes of a parsed reply use the data field: on code
 * 200 it goes to onSuccess, and otherwise it becomes the failure text. A transport failure passes
 * its own message or a default.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.limelight.moonlight.model.response.StringBaseResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import java.util.UUID;

import okhttp3.Call;

public class CouponService {
    public void exchangeCoupon(Long userId, String discountCode, ExchangeCouponCallback exchangeCouponCallback) {
        // A new random UUID per call gives each exchange attempt a distinct request id.
        String requestId = UUID.randomUUID().toString();
        // userId must be non-null, because toString is called on it while the request is built.
        OkHttpUtils.builder().url("/coupon/exchangeCoupon").addParam("userId", userId.toString()).addParam("discountCode", discountCode).addParam("requestId", requestId).post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        exchangeCouponCallback.onFailure(msg != null ? msg : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        final StringBaseResponse res = JSON.parseObject(result, StringBaseResponse.class);
                        if (res != null && res.getCode() == 200) {
                            exchangeCouponCallback.onSuccess(res.getData());
                        } else {
                            exchangeCouponCallback.onFailure(res == null ? "网络异常" : res.getData());
                        }
                    }
                });
    }

    // 回调接口
    public interface ExchangeCouponCallback {
        void onSuccess(String message);

        void onFailure(String errorMessage);
    }
}
