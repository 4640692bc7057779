/*
 * Sends a payment request for a user, a gold-coin price id and a quantity to one of two endpoints,
 * and reports the parsed reply through a matching two-method callback. Both methods send the same
 * three form parameters with post(false) and treat code 200 as success. They differ in reply type
 * and in failure wording. aliPay forwards transport and server messages, and maps any exception to
 * a system-error text. wxPay uses one fixed failure text for transport errors, null parses and
 * exceptions, and forwards only the server's message on a non-200 code.
 */
package com.limelight.moonlight.service;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.limelight.moonlight.model.entity.WxPay;
import com.limelight.moonlight.model.response.StringBaseResponse;
import com.limelight.moonlight.model.response.WxPayResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import okhttp3.Call;

public class PaySerivice {
    /**
     * onSuccess receives the raw string data of a code-200 reply to /ali/pay; onFailure gets a
     * transport, server or fixed error text.
     */
    public interface AliPayCallBack{
        void onSuccess(String componentName);
        void onFailure(String message);
    }

    /**
     * userId and goldCoinPriceId go through toString, so a null id throws NullPointerException
     * before any request is built. num is sent as its decimal string, for example 3 becomes "3".
     */
    public void aliPay(Long userId, Long goldCoinPriceId,int num, AliPayCallBack callback){
        OkHttpUtils.builder().url("/ali/pay")
                .addParam("userId",userId.toString())
                .addParam("goldCoinPriceId", goldCoinPriceId.toString())
                .addParam("quantity", String.valueOf(num))
                .post(false).async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        // A transport failure without a message is reported with a fixed
                        // network-error text.
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        // A null parse result throws NullPointerException at the log line, and
                        // this catch turns it into the fixed system-error message. The catch also
                        // fires if the caller's onSuccess throws, so that caller can get both
                        // onSuccess and onFailure.
                        try {
                            StringBaseResponse response = JSON.parseObject(message,StringBaseResponse.class);
                            Log.d("RechargeActivity", response.toString());
                            if (response.getCode() == 200 ) {
                                callback.onSuccess(response.getData());
                            } else {
                                callback.onFailure(response.getMessage());
                            }
                        } catch (Exception e) {
                            callback.onFailure("系统出现异常，请稍后重试！！！");
                        }
                    }
        });
    }

    /**
     * onSuccess receives the WxPay object deserialized from the data field of a code-200 reply.
     */
    public interface WxPayCallBack{
        void onSuccess(WxPay wxPay);
        void onFailure(String message);
    }

    /**
     * The preconditions match aliPay: a null id throws before the request is built, and the
     * callback must be non-null because it is called without a check.
     */
    public void wxPay(Long userId, Long goldCoinPriceId,int num, WxPayCallBack wxPayCallBack){
        OkHttpUtils.builder().url("/wx/pay")
                .addParam("userId",userId.toString())
                .addParam("goldCoinPriceId", goldCoinPriceId.toString())
                .addParam("quantity", String.valueOf(num))
                .post(false).async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        // The transport message is discarded here, and the caller receives the
                        // same fixed failure text as for a null parse or an exception.
                        wxPayCallBack.onFailure("支付失败");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        try {
                            WxPayResponse response = JSON.parseObject(message,WxPayResponse.class);
                            // A null parse result is handled explicitly here rather than through
                            // the exception path used in aliPay.
                            if (response != null) {
                                if (response.getCode() == 200) {
                                    wxPayCallBack.onSuccess(response.getData());
                                } else {
                                    wxPayCallBack.onFailure(response.getMessage());
                                }
                            } else {
                                wxPayCallBack.onFailure("支付失败");
                            }
                        } catch (Exception e) {
                            wxPayCallBack.onFailure("支付失败");
                        }
                    }
                });
    }
}
