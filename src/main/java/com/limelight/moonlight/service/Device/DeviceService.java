/*
 * Wraps the backend's device and order endpoints: two restart calls for an order, listing a user's
 * device orders, allocating a device, closing and renewing orders, sending a PIN, and reading a
 * device's status or a refreshed order. Each method builds a request through the OkHttpUtils
 * builder with a relative path and string parameters. Most methods send the request
 * asynchronously, parse the body with fastjson and report through a callback: code 200 passes the
 * data to onSuccess, and anything else calls onFailure. getDeviceStatus and upDateDeviceOrderInfo
 * call sync instead, return a value and use a fallback when the call fails. The class keeps no
 * state between calls.
 */
package com.limelight.moonlight.service.Device;

import com.alibaba.fastjson.JSON;
import com.limelight.LimeLog;
import com.limelight.moonlight.model.entity.DeviceOrderDetail;
import com.limelight.moonlight.model.entity.DeviceOrderInfo;
import com.limelight.moonlight.model.request.GetAvailableDeviceRequest;
import com.limelight.moonlight.model.response.BooleanBaseResponse;
import com.limelight.moonlight.model.response.CloseOrderResponse;
import com.limelight.moonlight.model.response.CreateOrderResponse;
import com.limelight.moonlight.model.response.DeviceOrderDetailResponse;
import com.limelight.moonlight.model.response.IntegerBaseResponse;
import com.limelight.moonlight.utils.OkHttpUtils;
import com.limelight.nvstream.http.ComputerDetails;

import java.util.List;
import java.util.UUID;

import okhttp3.Call;

public class DeviceService {

    /**
     * Callback for reChargeOrder. onSuccess receives the reply's Boolean data unchecked, so a 200
     * reply that carries false still arrives through onSuccess.
     */
    public interface ReChargeOrderCallback{
        public void onSuccess(Boolean data);

        public void onFailure(String err);
    }

    /**
     * Callback for getDeviceOrderInfoList. The list is the reply's data as parsed; it is not
     * checked here and may be null or empty.
     */
    public interface GetDeviceOrderDetailCallback{
        public void onSuccess(List<DeviceOrderDetail> list);

        public void onFailure(String err);
    }

    /**
     * 重启sunshine
     * @param orderId
     * @param callback
     */
    public void reStartSunshine(Long orderId,DeviceServiceInterface.ReStartSunshineCallback callback){
        // orderId must be non-null, because its toString runs while the request is built.
        OkHttpUtils
                .builder()
                .url("/device/reStartSunshine")
                .addParam("orderId",orderId.toString())
                .post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {
                        // Every async method here uses this fallback: a transport failure passes
                        // its own text, and a null text is replaced by the fixed network-error
                        // message.
                        callback.onFailure(err == null?"网络异常":err);
                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        BooleanBaseResponse result = JSON.parseObject(res, BooleanBaseResponse.class);
                        // Only code 200 counts as success. Any other code, or a body that parses
                        // to null, goes to onFailure.
                        if(result != null && result.getCode() == 200) {
                            callback.onSuccess(result.getData());
                        } else {
                            callback.onFailure(result == null?"网络异常":result.getMessage());
                        }

                    }
                });
    }


    /**
     * 获取用户的所有设备订单
     * @param userId
     * @param callback
     */
    public void getDeviceOrderInfoList(Long userId,GetDeviceOrderDetailCallback callback){
        // userId must be non-null, because toString is called on it before the request is sent.
        OkHttpUtils
                .builder()
                .url("/user/getAllDeviceOrderInfoByUserId")
                .addParam("userId",userId.toString())
                .post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {
                        callback.onFailure(err == null?"网络异常":err);
                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        DeviceOrderDetailResponse result = JSON.parseObject(res, DeviceOrderDetailResponse.class);
                        if(result != null && result.getCode() == 200) {
                            callback.onSuccess(result.getData());
                        } else {
                            callback.onFailure(result == null?"网络异常":result.getMessage());
                        }
                    }
                });
    }


    /**
     * 分配设备
     * @param allocateDeviceRequest
     */
    public void allocateDevice(GetAvailableDeviceRequest allocateDeviceRequest, DeviceServiceInterface.AllocateDeviceCallback callback){
        // A fresh random UUID is made on every call and sent as requestId. Calling again to retry
        // therefore sends a different id, not the first one.
        String requestId = UUID.randomUUID().toString();
        // Five getters are turned into strings here: userId, deviceGroupId, billingType,
        // operatorCode and devicePriceId. Each must be non-null, or the call throws before any
        // request is sent.
        OkHttpUtils
                .builder()
                .url("/device/allocateDeviceWithOperator")
                .addParam("userId", allocateDeviceRequest.getUserId().toString())
                .addParam("deviceGroupId", allocateDeviceRequest.getDeviceGroupId().toString())
                .addParam("billingType", allocateDeviceRequest.getBillingType().toString())
                .addParam("requestId", requestId)
                .addParam("operatorCode", allocateDeviceRequest.getOperatorCode().toString())
                .addParam("devicePriceId", allocateDeviceRequest.getDevicePriceId().toString())
                .post(true)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {
                        callback.onFailure(err==null?"网络异常":err);
                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        // The try covers both the parse and the callback calls. A malformed body,
                        // or an exception thrown from the callback's own handlers, ends in
                        // onFailure with the generic retry message.
                        try {
                            BooleanBaseResponse result = JSON.parseObject(res, BooleanBaseResponse.class);
                            // The null and non-200 cases are handled separately. A null result
                            // gets the network-error text, and a non-null reply with any other
                            // code passes the server's message.
                            if (result != null) {
                                if(result.getCode() == 200) {
                                    callback.onSuccess(result.getData());
                                } else {
                                    callback.onFailure(result.getMessage());
                                }
                            } else {
                                callback.onFailure("网络异常");
                            }
                        } catch (Exception e){
                            callback.onFailure("系统出现异常，请稍后重试！！！");
                        }

                    }
                });

    }


    /**
     * 关闭订单
     * @param deviceOrderInfo
     * @param closeOrderCallback
     */
    public void closeOrder(DeviceOrderInfo deviceOrderInfo,DeviceServiceInterface.CloseOrderCallback closeOrderCallback){
        // deviceOrderInfo and its orderId must be non-null. Only the order id is sent.
        OkHttpUtils
                .builder()
                .url("/device/closeOrder")
                .addParam("orderId",deviceOrderInfo.getOrderId().toString())
                .post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {
                        closeOrderCallback.onFailure(err==null?"网络异常":err);
                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        CloseOrderResponse result = JSON.parseObject(res, CloseOrderResponse.class);
                        // A body with code 200 hands its data, typed by CloseOrderResponse, to
                        // closeOrderCallback.onSuccess. Code 500 with message M gives
                        // onFailure(M).
                        if(result != null && result.getCode() == 200) {
                            closeOrderCallback.onSuccess(result.getData());
                        } else {
                            closeOrderCallback.onFailure(result == null?"网络异常":result.getMessage());
                        }
                    }
                });
    }


    /**
     * 获取设备状态
     * @param deviceId
     * @return
     */
    public Integer getDeviceStatus(Long deviceId){
        try {
            // sync returns the response body as a string, so this method waits for the body before
            // it goes on.
            String resStr = OkHttpUtils
                    .builder()
                    .url("/device/getDeviceStatus")
                    .addParam("deviceId", deviceId.toString())
                    .post(false)
                    .sync();
            IntegerBaseResponse baseResponse = JSON.parseObject(resStr, IntegerBaseResponse.class);
            // On a 200 reply, the Integer data is logged and returned as the status. It is
            // whatever the server sends and is not checked against ComputerDetails.State here.
            if(baseResponse != null && baseResponse.getCode() == 200) {
                LimeLog.info("getDeviceStatus : " + baseResponse.getData());
                return baseResponse.getData();
            }
        } catch (Exception e){
            // Any exception maps to the UNKNOWN state value instead of propagating. This includes
            // a null deviceId, a failed request or a parse error.
            return ComputerDetails.State.UNKNOWN.getValue();
        }
        // Reached when the body parses to null or the code is not 200. Callers get UNKNOWN here
        // too and cannot tell these cases from a thrown error.
        return ComputerDetails.State.UNKNOWN.getValue();
    }


    /**
     * 发送pin
     * @param orderId
     * @param pinStr
     * @param sendPinCallback
     */
    public void sendPin(Long orderId, String pinStr, DeviceServiceInterface.SendPinCallback sendPinCallback){
        // orderId must be non-null, while pinStr is sent as given.
        OkHttpUtils
                .builder()
                .url("/device/sendPin")
                .addParam("orderId", orderId.toString())
                .addParam("pinStr", pinStr)
                .post(true)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {
                        sendPinCallback.onFailure(err == null?"网络异常":err);
                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        // Built the same way as allocateDevice: a parse error, or an exception
                        // thrown from sendPinCallback's handlers, becomes onFailure with the
                        // generic retry message.
                        try{
                            BooleanBaseResponse result = JSON.parseObject(res, BooleanBaseResponse.class);
                            if(result != null) {
                                if (result.getCode() == 200) {

                                    sendPinCallback.onSuccess(result.getData());


                                } else {
                                    sendPinCallback.onFailure(result.getMessage());
                                }
                            } else {
                                sendPinCallback.onFailure("网络异常");
                            }
                        } catch (Exception e){
                            sendPinCallback.onFailure("系统出现异常，请稍后重试！！！");
                        }
                    }
                });

    }

    /**
     * Fetches a refreshed order by its id and waits for the reply. It returns the reply's data
     * parsed as CreateOrderResponse, or null when the call throws, the body parses to null or the
     * code is not 200. Only the argument's order id is read; callers must use the returned object
     * and check it for null.
     */
    public DeviceOrderInfo upDateDeviceOrderInfo(DeviceOrderInfo deviceOrderInfo){
        try{
            String resStr = OkHttpUtils
                    .builder()
                    .url("/device/upDateDeviceOrderInfo")
                    .addParam("orderId", deviceOrderInfo.getOrderId().toString())
                    .post(false)
                    .sync();
            // The reply is parsed as CreateOrderResponse, and its data is the DeviceOrderInfo that
            // gets returned.
            CreateOrderResponse baseResponse = JSON.parseObject(resStr, CreateOrderResponse.class);
            if(baseResponse != null && baseResponse.getCode() == 200) {
                return baseResponse.getData();
            }
        } catch (Exception e){}
        return null;
    }

    /**
     * 订单续费
     * @param num
     * @param orderId
     */
    public void reChargeOrder(Integer num,Integer billingType, Long orderId,ReChargeOrderCallback callback){
        // num, billingType and orderId must all be non-null, because each is converted with
        // toString while the request is built. For example, num 3 is sent as "3".
        OkHttpUtils
                .builder()
                .url("/device/reChargeOrder")
                .addParam("num",num.toString())
                .addParam("billingType",billingType.toString())
                .addParam("orderId",orderId.toString())
                .post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {
                        callback.onFailure(err == null?"网络异常":err);
                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        BooleanBaseResponse result = JSON.parseObject(res, BooleanBaseResponse.class);
                        if(result != null && result.getCode() == 200) {
                            callback.onSuccess(result.getData());
                        } else {
                            callback.onFailure(result == null?"网络异常":result.getMessage());
                        }
                    }
                });
    }



    public void forceReStartSunshine(Long orderId,DeviceServiceInterface.ReStartSunshineCallback callback){
        // Same parameters and reply handling as reStartSunshine, with only the endpoint path
        // different. Both report through ReStartSunshineCallback.
        OkHttpUtils
                .builder()
                .url("/device/forceReStartSunshine")
                .addParam("orderId", orderId.toString())
                .post(false)
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String err) {
                        callback.onFailure(err == null?"网络异常":err);
                    }

                    @Override
                    public void onSuccessful(Call call, String res) {
                        BooleanBaseResponse result = JSON.parseObject(res, BooleanBaseResponse.class);
                        if(result != null && result.getCode() == 200) {
                            callback.onSuccess(result.getData());
                        } else {
                            callback.onFailure(result == null?"网络异常":result.getMessage());
                        }
                    }
                });
    }

}
