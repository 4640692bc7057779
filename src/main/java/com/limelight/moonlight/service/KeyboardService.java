/*
 * Wraps three keyboard endpoints on the server: uploading a layout, searching the shared list, and
 * loading one layout by id. Each call builds a request through the OkHttpUtils builder, runs it
 * asynchronously and parses the body with fastjson into a response type matching the payload. Code
 * 200 is success; other replies hand the server message to onFailure. A reply that parses to null
 * falls back to a network error text. Each method has its own callback interface, so the payload
 * reaches the caller already typed.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.limelight.moonlight.model.adapter.KeyboardItem;
import com.limelight.moonlight.model.response.BooleanBaseResponse;
import com.limelight.moonlight.model.response.KeyboardItemResponse;
import com.limelight.moonlight.model.response.StringBaseResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

/**
 * 键盘服务
 */
public class KeyboardService {

    /**
     * 上传键盘（对应 uploadKeyboard 接口）
     * @param jsonSetting JSON字符串格式的键盘设置
     * @param keyboardName 键盘名称
     * @param userId 用户ID
     * @param keyboardUploadCallback 回调接口
     */
    public void uploadKeyboard(String jsonSetting, String keyboardName, Long userId, KeyboardUploadCallback keyboardUploadCallback) {
        // The keyboard layout travels as a JSON string parameter together with its name and the
        // owner id. userId must be non-null, because toString is called on it.
        OkHttpUtils.builder()
                .url("/keyboard/uploadKeyboard")
                .addParam("keyboard", jsonSetting)
                .addParam("name", keyboardName)
                .addParam("userId", userId.toString())
                .post(true)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        keyboardUploadCallback.onFailure(msg != null ? msg : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        final BooleanBaseResponse res = JSON.parseObject(result, BooleanBaseResponse.class);
                        if (res != null && res.getCode() == 200) {
                            // The Boolean data is passed through unchanged, so onSuccess may
                            // receive null or false on code 200, and callers decide what those
                            // mean.
                            keyboardUploadCallback.onSuccess(res.getData());
                        } else {
                            keyboardUploadCallback.onFailure(res == null ? "网络异常" : res.getMessage());
                        }
                    }
                });
    }
    /**
     * 获取键盘基础项目列表
     *
     * @param keyword      关键词
     * @param keyboardType 键盘类型
     * @param callback     回调接口
     */
    public void getKeyboardList(String keyword, int keyboardType, KeyboardItemCallback callback) {
        // The keyword goes out as the keywords parameter, and the int type is sent as its decimal
        // string; for example, 2 becomes "2".
        OkHttpUtils.builder()
                .url("/keyboard/getKeyboardList")
                .addParam("keywords", keyword)
                .addParam("type", String.valueOf(keyboardType))
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        callback.onFailure(msg != null ? msg : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        final KeyboardItemResponse resp = JSON.parseObject(result, KeyboardItemResponse.class);
                        if (resp != null && resp.getCode() == 200) {
                            callback.onSuccess(resp.getData());
                        } else {
                            callback.onFailure(resp == null ? "网络异常" : resp.getMessage());
                        }
                    }
                });
    }

    /**
     * 根据ID获取键盘（返回JSON字符串）
     *
     * @param id       键盘ID
     * @param callback 回调接口
     */
    public void getKeyboardById(Long id, KeyboardStringCallback callback) {
        // String.valueOf on a null id produces the text "null" rather than throwing, so the server
        // receives that literal.
        OkHttpUtils.builder()
                .url("/keyboard/getKeyboardById")
                .addParam("id", String.valueOf(id))
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String msg) {
                        callback.onFailure(msg != null ? msg : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        final StringBaseResponse resp = JSON.parseObject(result, StringBaseResponse.class);
                        if (resp != null && resp.getCode() == 200) {
                            // The data string is the stored layout JSON, handed over unparsed for
                            // the caller to decode.
                            callback.onSuccess(resp.getData());
                        } else {
                            callback.onFailure(resp == null ? "网络异常" : resp.getMessage());
                        }
                    }
                });
    }

    /**
     * 上传键盘回调接口
     */
    public interface KeyboardUploadCallback {
        void onSuccess(Boolean data);

        void onFailure(String msg);
    }

    /**
     * 键盘项列表回调接口
     */
    public interface KeyboardItemCallback {
        /**
         * Filled from KeyboardItemResponse.data.
         */
        void onSuccess(List<KeyboardItem> list);

        void onFailure(String msg);
    }

    /**
     * 键盘字符串回调接口
     */
    public interface KeyboardStringCallback {
        /**
         * Receives the raw layout string exactly as the server returned it in data.
         */
        void onSuccess(String jsonSetting);

        void onFailure(String msg);
    }
}
