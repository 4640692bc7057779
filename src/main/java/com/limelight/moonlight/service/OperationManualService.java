/*
 * Requests the operation-manual item list from the server asynchronously and reports through a
 * two-method callback. A code-200 reply delivers the parsed item list to onSuccess. Anything else
 * goes to onFailure: a transport message, a server message or a fixed parse-failure text. Every
 * callback call is null-checked, so passing a null callback sends the request but drops its
 * outcome.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.limelight.LimeLog;
import com.limelight.moonlight.model.adapter.OperationManualItem;
import com.limelight.moonlight.model.response.OperationManualResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

/**
 * 操作说明服务类
 * 用于获取操作说明内容列表
 */
public class OperationManualService {

    /**
     * 获取操作说明内容列表回调接口
     */
    public interface OperationManualCallback {
        /**
         * 成功回调
         * @param operationManualList 操作说明内容列表
         */
        void onSuccess(List<OperationManualItem> operationManualList);

        /**
         * 失败回调
         * @param errorMessage 错误信息
         */
        void onFailure(String errorMessage);
    }

    /**
     * 获取操作说明内容列表
     * @param callback 回调接口
     */
    public void getOperationManualList(OperationManualCallback callback) {
        // OperationManualResponse is parsed directly from the body, so its data field must
        // deserialize into a list of OperationManualItem.
        OkHttpUtils.builder().url("/operationManual/getList").get().async(new OkHttpUtils.ICallBack() {
            @Override
            public void onFailure(Call call, String message) {
                if (callback != null) {
                    // A transport failure without a message is reported with a fixed network-error
                    // text.
                    callback.onFailure(message != null ? message : "网络异常");
                }
            }

            @Override
            public void onSuccessful(Call call, String responseData) {
                try {
                    OperationManualResponse response = JSON.parseObject(responseData, OperationManualResponse.class);
                    // On code 200, getData is forwarded as is, with no check for a null or empty
                    // list.
                    if (response != null && response.getCode() == 200) {
                        if (callback != null) {
                            callback.onSuccess(response.getData());
                        }
                    } else {
                        if (callback != null) {
                            // A null parse result gets a fixed parse-failure text, and a non-200
                            // reply forwards the server's message field.
                            String errorMessage = response != null ? response.getMessage() : "数据解析失败";
                            callback.onFailure(errorMessage);
                        }
                    }
                } catch (JSONException e) {
                    LimeLog.warning("OperationManualService JSON解析失败: " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure("数据解析失败");
                    }
                }
            }
        });
    }
}
