/*
 * Wraps user-account endpoints as asynchronous OkHttpUtils requests whose bodies fastjson parses
 * into code-plus-data response objects: real-name status and verification, password change, login,
 * registration, user lookup by id and verified profile update. Every method reports through a
 * callback. A transport failure passes the OkHttpUtils message or a fixed network-error text, and
 * a null parse result gets a fixed text. On a non-200 code, the StringBaseResponse-based methods
 * forward the data field as the error text, while login, register and getUserBalanceById forward
 * the message field. No onSuccessful handler here catches exceptions, so a parse exception from
 * fastjson leaves the handler without any callback call.
 */
package com.limelight.moonlight.service;

import com.alibaba.fastjson.JSON;
import com.limelight.LimeLog;
import com.limelight.moonlight.model.entity.User;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.model.request.LoginRequest;
import com.limelight.moonlight.model.request.RegisterRequest;
import com.limelight.moonlight.model.response.LoginResponse;
import com.limelight.moonlight.model.response.RegisterResponse;
import com.limelight.moonlight.model.response.StringBaseResponse;
import com.limelight.moonlight.utils.CommonUtils;
import com.limelight.moonlight.utils.OkHttpUtils;

import okhttp3.Call;

/**
 * The class holds no fields; each method builds its own request, and the outcome reaches only the
 * callback passed in.
 */
public class UserService {

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);

        void onFailure(String errorMessage);
    }

    /**
     * This callback is shared by isRealNameAuth, id2Verify and changePassword. Each of them hands
     * onSuccess the reply's data string converted with Boolean.valueOf.
     */
    public interface Id2VerifyCallback {
        void onSuccess(Boolean data);

        void onFailure(String message);
    }

    /**
     * 判断是否实名认证
     *
     * @param userId
     * @param callback
     */
    public void isRealNameAuth(Long userId, Id2VerifyCallback callback) {
        // userId.toString throws NullPointerException for a null id before the request is built,
        // and userId is sent as a query or form parameter of a GET.
        OkHttpUtils.builder().url("/user/isRealNameAuth")
                .addParam("userId", userId.toString())
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        // A body that fastjson cannot parse throws here and is not caught, so
                        // neither callback method is called.
                        StringBaseResponse response = JSON.parseObject(message, StringBaseResponse.class);
                        if (response == null || response.getCode() != 200) {
                            // On a non-200 code, the data field is used as the error text, not a
                            // message field.
                            callback.onFailure(response == null ? "网络异常" : response.getData());
                        } else {
                            // Boolean.valueOf(String) returns true only for "true" in any letter
                            // case. Any other data gives false, for example "1", "yes" or null.
                            callback.onSuccess(Boolean.valueOf(response.getData()));
                        }
                    }
                });
    }

    /**
     * 实名认证
     *
     * @param identityNumber
     * @param userName
     * @param userId
     * @param callback
     */
    public void id2Verify(String identityNumber, String userName, Long userId, Id2VerifyCallback callback) {
        // The identity number and name are encrypted with CommonUtils before being added as form
        // parameters. Only the encrypted forms and the user id are sent.
        String encryptedIdentifyNum = CommonUtils.encryptIdentifyNum(identityNumber);
        String encryptedUserName = CommonUtils.encryptUserName(userName);
        OkHttpUtils.builder().url("/user/id2Verify")
                .addParam("identifyNum", encryptedIdentifyNum)
                .addParam("realName", encryptedUserName)
                .addParam("userId", userId.toString())
                .post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        StringBaseResponse response = JSON.parseObject(message, StringBaseResponse.class);
                        // Both branches return, so the final onFailure below runs only when
                        // parsing yields null.
                        if (response != null) {
                            if (response.getCode() == 200) {
                                Boolean success = Boolean.valueOf(response.getData());
                                callback.onSuccess(success);
                                return;
                            } else {
                                // A rejected verification reports the server's data string as the
                                // error, as isRealNameAuth does.
                                callback.onFailure(response.getData());
                                return;
                            }
                        }
                        callback.onFailure("网络异常");
                    }
                });
    }

    /**
     * 修改密码
     *
     * @param username
     * @param password
     * @param phone
     * @param callback
     */
    public void changePassword(String username, String password, String phone, Id2VerifyCallback callback) {
        // The request is keyed by username, not by user id. The phone argument is sent under the
        // identityInfo key, together with the new password.
        OkHttpUtils.builder().url("/user/changePassword")
                .addParam("username", username)
                .addParam("newPassword", password)
                .addParam("identityInfo", phone)
                .post(true)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        StringBaseResponse response = JSON.parseObject(message, StringBaseResponse.class);
                        if (null == response || response.getCode() != 200) {
                            // A null parse result reports a fixed network-error text, and a
                            // non-200 code reports the data field, matching isRealNameAuth.
                            callback.onFailure(response == null ? "网络异常" : response.getData());
                        } else {
                            callback.onSuccess(Boolean.valueOf(response.getData()));
                        }
                    }

                });
    }


    /**
     * 注册回调接口
     */
    public interface RegisterCallback {
        /**
         * register and getUserBalanceById both reuse this callback, and onSuccess receives the
         * User parsed from a RegisterResponse data field.
         */
        void onSuccess(User registeredUser);

        void onFailure(String errorMessage);
    }

    /**
     * 登录请求
     *
     * @param loginRequest 登录请求对象
     * @param callback     登录回调
     */
    public void login(LoginRequest loginRequest, LoginCallback callback) {
        // loginRequest.getType().toString() throws NullPointerException if the type is null,
        // before any request is built.
        OkHttpUtils.builder().url("/user/login")
                .addParam("type", loginRequest.getType().toString())
                .addParam("username", loginRequest.getUsername())
                .addParam("password", loginRequest.getPassword())
                .post(true)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        // 成功处理
                        LoginResponse response = JSON.parseObject(message, LoginResponse.class);
                        if (response != null) {
                            if (response.getCode() == 200) {
                                callback.onSuccess(response.getData());
                            } else if (response.getCode() == -3002) {
                                callback.onFailure("用户不存在");
                            } else if (response.getCode() == -4003) {
                                callback.onFailure("密码错误");
                            } else {
                                callback.onFailure(response.getMessage());
                            }
                        } else {
                            // A null parse result reports a fixed registration-failure text, the
                            // same text used by register and getUserBalanceById.
                            callback.onFailure("注册失败：服务器响应异常");
                        }
                    }
                });
    }

    /**
     * 注册请求
     *
     * @param registerRequest 注册请求对象
     */
    public void register(RegisterRequest registerRequest, RegisterCallback callback) {
        // role is always sent as "0", whatever the RegisterRequest contains.
        OkHttpUtils.builder().url("/user/register")
                .addParam("username", registerRequest.getUsername())
                .addParam("password", registerRequest.getPassword())
                .addParam("email", registerRequest.getEmail())
                .addParam("phone", registerRequest.getPhone())
                .addParam("role", String.valueOf(0))
                .post(true)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        // 成功处理
                        RegisterResponse response = JSON.parseObject(message, RegisterResponse.class);
                        if (response != null) {
                            if (response.getCode() == 200) {
                                callback.onSuccess(response.getData());
                            } else if (response.getCode() == -3001) {
                                callback.onFailure("注册失败：" + response.getMessage());
                            } else {
                                callback.onFailure(response.getMessage());
                            }
                        } else {
                            callback.onFailure("注册失败：服务器响应异常");
                        }
                    }
                });
    }

    /**
     * 根据用户ID获取用户余额
     *
     * @param userId   用户ID
     * @param callback 余额回调
     */
    public void getUserBalanceById(Long userId, RegisterCallback callback) {
        // Posts the user id to /user/getUserInfoById, reusing RegisterResponse and
        // RegisterCallback. onSuccess therefore receives the whole parsed User, not a separate
        // balance value.
        OkHttpUtils.builder().url("/user/getUserInfoById")
                .addParam("userId", userId.toString())
                .post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        // 成功处理
                        RegisterResponse response = JSON.parseObject(message, RegisterResponse.class);
                        if (response != null) {
                            if (response.getCode() == 200) {
                                callback.onSuccess(response.getData());
                            } else {
                                callback.onFailure(response.getMessage());
                            }
                        } else {
                            // A null parse result falls back to the same registration-failure text
                            // that register uses.
                            callback.onFailure("注册失败：服务器响应异常");
                        }
                    }
                });
    }

    /**
     * 更新用户信息
     *
     * @param userInfo 用户信息对象
     * @param callback 更新回调
     */
    public void updateUserInfoWithVerification(UserInfo userInfo, String originalValue, String fieldType, UpdateUserInfoCallback callback) {
        // Only fieldType is logged; the user's field values, including the password, are not
        // written to the log.
        LimeLog.info("updateUserInfoWithVerification: fieldType=" + fieldType);

        // Every profile field is sent on each update, including the password, together with
        // originalValue and fieldType. A null userId throws NullPointerException before the
        // request is built.
        OkHttpUtils.builder().url("/user/updateUserInfoWithVerification")
                .addParam("userId", userInfo.getUserId().toString())
                .addParam("username", userInfo.getUsername())
                .addParam("password", userInfo.getPassword())
                .addParam("phone", userInfo.getPhone())
                .addParam("email", userInfo.getEmail())
                .addParam("originalValue", originalValue)
                .addParam("fieldType", fieldType)
                .post(true)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String message) {
                        callback.onFailure(message != null ? message : "网络异常");
                    }

                    @Override
                    public void onSuccessful(Call call, String message) {
                        StringBaseResponse response = JSON.parseObject(message, StringBaseResponse.class);
                        if (response != null) {
                            if (response.getCode() == 200) {
                                // On success the data string itself is the success message, and on
                                // a non-200 code the data string is the error text.
                                callback.onSuccess(response.getData());
                            } else {
                                callback.onFailure(response.getData());
                            }
                        } else {
                            callback.onFailure("更新失败：服务器响应异常");
                        }
                    }
                });
    }

    /**
     * 更新用户信息回调接口
     */
    public interface UpdateUserInfoCallback {
        /**
         * onSuccess gets the server's data string. onFailure gets either the server's data string
         * or a fixed network or update-failure text.
         */
        void onSuccess(String successMessage);
        void onFailure(String errorMessage);
    }
}
