/*
 * Fetches device-selection configuration from the server with a GET and delivers the nested
 * EquipmentSelectionData to a callback. The success path rejects a blank body, parses the rest
 * with fastjson, and accepts only code 200 with non-null data. Anything else ends in onFailure
 * with the server message or a fixed text, including parse errors. Every exception on this path is
 * caught and logged instead of propagating out of the HTTP callback.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.limelight.LimeLog;
import com.limelight.moonlight.model.response.EquipmentSelectionResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import okhttp3.Call;

/**
 * 选设备配置服务
 */
public class EquipmentSelectionService {

    public void getEquipmentSelectionConfig(EquipmentSelectionCallback callback) {
        OkHttpUtils.builder()
                .url("/equipmentSelection/getEquipmentSelectionConfig")
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        callback.onFailure(msg != null ? msg : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        // 检查响应是否为空
                        if (result == null || result.trim().isEmpty()) {
                            // A blank body is an error here, not an empty configuration.
                            callback.onFailure("响应为空");
                            return;
                        }
                        
                        try {
                            // The fastjson JSONException is caught first because it is the more
                            // specific type. Other runtime errors fall to the general handler,
                            // including any thrown from callback.onSuccess, and that handler then
                            // calls onFailure as well.
                            final EquipmentSelectionResponse resp = JSON.parseObject(result, EquipmentSelectionResponse.class);
                            if (resp != null && resp.getCode() == 200 && resp.getData() != null) {
                                callback.onSuccess(resp.getData());
                            } else {
                                String errorMsg = resp != null ? resp.getMessage() : "未知错误";
                                callback.onFailure(errorMsg);
                            }
                        } catch (com.alibaba.fastjson.JSONException e) {
                            // JSON 解析异常，可能是响应字符串无效
                            LimeLog.warning("EquipmentSelectionService JSON解析失败: " + e.getMessage());
                            callback.onFailure("数据解析失败");
                        } catch (Exception e) {
                            // 其他异常
                            LimeLog.warning("EquipmentSelectionService 处理失败: " + e.getMessage());
                            callback.onFailure("请求失败");
                        }
                    }
                });
    }

    public interface EquipmentSelectionCallback {
        void onSuccess(EquipmentSelectionResponse.EquipmentSelectionData data);
        void onFailure(String msg);
    }
}
