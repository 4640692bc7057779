/*
 * Fetches the latest activity link and image from the server and reports them through a two-method
 * callback. The GET request goes through the OkHttpUtils builder and runs asynchronously. Its
 * failure path forwards the transport message, while the success path screens the body before
 * parsing it with fastjson. An empty or non-JSON body counts as success with two empty strings,
 * meaning no activity. A parsed reply that is not code 200 or lacks data, or any parse error, ends
 * in onFailure.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.limelight.LimeLog;
import com.limelight.moonlight.model.response.ActivityCenterResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import okhttp3.Call;

/**
 * 活动中心服务
 */
public class ActivityCenterService {

    public void getActivityInfo(ActivityInfoCallback callback) {
        OkHttpUtils.builder().url("/activity/getLatestActivityUrl").get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        callback.onFailure(msg != null ? msg : "暂无活动");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        // 检查是否是有效的 JSON 字符串
                        if (result == null || result.trim().isEmpty()) {
                            // A blank body means there is no activity rather than an error, so
                            // callers get empty strings instead of onFailure.
                            callback.onSuccess("", "");
                            return;
                        }
                        
                        // 检查是否以 { 或 [ 开头（JSON 格式）
                        if (!result.startsWith("{") && !result.startsWith("[")) {
                            // 不是 JSON 格式，可能是错误的 HTML 页面或其他格式
                            LimeLog.warning("ActivityCenterService 非JSON响应: " + result);
                            callback.onSuccess("", ""); // 返回空表示没有活动
                            return;
                        }
                        
                        // JSONException is caught ahead of the general Exception so that malformed
                        // JSON is logged together with the raw body; both handlers report the same
                        // fallback text.
                        try {
                            final ActivityCenterResponse res = JSON.parseObject(result, ActivityCenterResponse.class);
                            // Success needs a parsed object, code 200 and non-null data together;
                            // otherwise the server message goes to onFailure, and that message may
                            // itself be null.
                            if (res != null && res.getCode() == 200 && res.getData() != null) {
                                callback.onSuccess(res.getData().getUrl(), res.getData().getImageUrl());
                            } else {
                                // 获取错误信息，如果响应为空则返回 "暂无活动"
                                String errorMsg = res != null ? res.getMessage() : "暂无活动";
                                callback.onFailure(errorMsg);
                            }
                        } catch (JSONException e) {
                            // JSON 解析失败
                            LimeLog.warning("ActivityCenterService JSON解析失败: " + result);
                            callback.onFailure("暂无活动");
                        } catch (Exception e) {
                            // 其他异常
                            LimeLog.warning("ActivityCenterService 处理响应失败");
                            callback.onFailure("暂无活动");
                        }
                    }
                });
    }

    public interface ActivityInfoCallback {
        void onSuccess(String activityUrl, String imageUrl);
        void onFailure(String msg);
    }
}
