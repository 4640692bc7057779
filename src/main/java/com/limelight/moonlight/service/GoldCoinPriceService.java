/*
 * Loads the list of gold coin price options from the server with a GET and passes it to the
 * caller's callback. A transport failure yields its message or a busy fallback. A reply parsed by
 * fastjson with code 200 delivers its list, and any other reply delivers the server message.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.limelight.moonlight.model.adapter.GlodenCoinsItem;
import com.limelight.moonlight.model.response.GoldCoinPriceListResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

/**
 * 充值服务
 */
public class GoldCoinPriceService {

    public void getGoldCoinPriceList(GoldCoinPriceCallback goldCoinPriceCallback) {
        OkHttpUtils.builder().url("/goldCoinPrice/getGoldCoinPriceList").get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        goldCoinPriceCallback.onFailure(msg != null ? msg : "系统繁忙");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        final GoldCoinPriceListResponse resp = JSON.parseObject(result, GoldCoinPriceListResponse.class);
                        if (resp != null && resp.getCode() == 200) {
                            // The list is passed as parsed, so it may be null when the reply has
                            // code 200 but no data.
                            goldCoinPriceCallback.onSuccess(resp.getData());
                        } else {
                            goldCoinPriceCallback.onFailure(resp == null ? "系统繁忙" : resp.getMessage());
                        }
                    }
                });
    }

    // 回调接口
    public interface GoldCoinPriceCallback {
        void onSuccess(List<GlodenCoinsItem> list);
        void onFailure(String msg);
    }
}
