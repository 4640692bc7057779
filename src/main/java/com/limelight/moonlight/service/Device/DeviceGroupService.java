/*
 * Requests the price list for one device from the backend and hands it to a callback supplied by
 * the caller. getPriceByDeviceId sends an asynchronous GET with the device id as its only
 * parameter and parses the reply body into a DevicePriceResponse. A code of 200 routes the reply's
 * data to onSuccess, and anything else routes to onFailure.
 */
package com.limelight.moonlight.service.Device;

import com.alibaba.fastjson.JSON;
import com.limelight.moonlight.model.response.DevicePriceResponse;
import com.limelight.moonlight.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class DeviceGroupService {

    /**
     * Receives the result of getPriceByDeviceId. list is the response data exactly as parsed.
     */
    public interface GetDevicePriceCallback{
        public void onSuccess(List<Long> list);

        /**
         * Receives either the transport error text or the server's message. A fixed network-error
         * string takes the place of a null transport error or a body that parses to null.
         */
        public void onFailure(String err);
    }


    /**
     * 获取套餐价格
     * @param deviceId
     * @param callback
     */
    public void getPriceByDeviceId(Long deviceId, GetDevicePriceCallback callback){
            // deviceId must be non-null, because toString is called on it while the request is
            // built, before anything is sent.
            OkHttpUtils
                    .builder()
                    .url("/deviceGroup/getDevicePriceList")
                    .addParam("deviceId",deviceId.toString())
                    .get()
                    .async(new OkHttpUtils.ICallBack() {
                        @Override
                        public void onFailure(Call call, String err) {
                            callback.onFailure(err == null?"网络异常":err);
                        }

                        @Override
                        public void onSuccessful(Call call, String res) {
                            DevicePriceResponse result = JSON.parseObject(res, DevicePriceResponse.class);
                            if(result != null && result.getCode() == 200) {
                                callback.onSuccess(result.getData());
                            } else {
                                // A null parse result gets the fixed network-error text; otherwise
                                // the server's own message is passed on. For example, code 500
                                // with message M gives onFailure(M).
                                callback.onFailure(result == null?"网络异常":result.getMessage());
                            }
                        }
                    });
    }

}
