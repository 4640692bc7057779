/*
 * Asks the server for the newest app version with a GET and hands the parsed AppUpdate to the
 * caller's callback. A transport failure forwards its message or a default text. A reply parsed by
 * fastjson succeeds only with code 200, and any other reply passes its server message to
 * onFailure.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.limelight.LimeLog;
import com.limelight.moonlight.model.entity.AppUpdate;
import com.limelight.moonlight.model.response.AppUpdateResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import okhttp3.Call;

public class AppService {

    public void getLastestVersion(AppUpdateCallback callback) {
        OkHttpUtils.builder().url("/app/getLastestVersion").get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        callback.onFailure(msg != null ? msg : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        AppUpdateResponse resp = JSON.parseObject(result, AppUpdateResponse.class);
                        if (resp != null && resp.getCode() == 200) {
                            LimeLog.info("Data : " + resp.getData());
                            // The data is passed as parsed, so on code 200 onSuccess may still
                            // receive null when the reply has no data.
                            callback.onSuccess(resp.getData());
                        } else {
                            callback.onFailure(resp != null ? resp.getMessage() : "数据解析失败");
                        }
                    }
                });
    }

    // 回调接口
    public interface AppUpdateCallback {
        void onSuccess(AppUpdate appUpdate);
        void onFailure(String msg);
    }
}
