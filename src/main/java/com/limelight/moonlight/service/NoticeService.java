/*
 * Fetches the latest notice text from the server and always hands the caller a string through the
 * single onSuccess method. A code-200 reply passes on the server's data. Network failure, a blank
 * body, a body not starting with a brace or bracket, a null parse result, a non-200 code and any
 * exception all log where noted and fall back to a fixed welcome text. Callers therefore have no
 * error path to handle.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.limelight.LimeLog;
import com.limelight.moonlight.model.response.StringBaseResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import okhttp3.Call;

public class NoticeService {


    /**
     * There is no failure method, and every branch of getLatestNotice below ends in onSuccess,
     * either with server data or with the default text.
     */
    public interface GetLatestNoticeCallback{
        void onSuccess(String noticeMessage);
    }

    public void getLatestNotice(GetLatestNoticeCallback callback) {
        // The request is asynchronous, so the callback runs later on whatever thread OkHttpUtils
        // uses for its ICallBack.
        OkHttpUtils.builder().url("/notice/getLatestNotice").get().async(new OkHttpUtils.ICallBack() {
            @Override
            public void onFailure(Call call, String message) {
                // 网络失败时返回默认文本
                callback.onSuccess("    欢迎使用，示例应用。");
            }

            @Override
            public void onSuccessful(Call call, String responseData) {
                // 检查响应数据是否为空
                if (responseData == null || responseData.trim().isEmpty()) {
                    LimeLog.warning("NoticeService 响应数据为空");
                    callback.onSuccess("    欢迎使用示例应用。");
                    return;
                }

                // 检查响应数据格式
                if (!responseData.startsWith("{") && !responseData.startsWith("[")) {
                    LimeLog.warning("NoticeService 非JSON响应: " + responseData);
                    callback.onSuccess("    欢迎使用示例应用。");
                    return;
                }

                try {
                    StringBaseResponse response = JSON.parseObject(responseData, StringBaseResponse.class);
                    LimeLog.info("NoticeService 响应数据: " + response);
                    // A null parse result and any code other than 200 share the else branch, which
                    // logs the code or a placeholder before falling back.
                    if (response != null && response.getCode() == 200 ) {
                        callback.onSuccess(response.getData());
                    } else {
                        LimeLog.warning("NoticeService 服务端返回错误: " + (response != null ? response.getCode() : "未知错误"));
                        callback.onSuccess("    欢迎使用示例应用。");
                    }
                } catch (JSONException e) {
                    LimeLog.warning("NoticeService JSON解析失败: " + responseData);
                    callback.onSuccess("    欢迎使用示例应用。");
                } catch (Exception e) {
                    LimeLog.warning("NoticeService 处理响应失败");
                    callback.onSuccess("    欢迎使用示例应用。");
                }
            }
        });
    }
}
