/*
 * Reply envelope returning the created order as a DeviceOrderInfo with code and message.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.DeviceOrderInfo;

import lombok.Data;

@Data
public class CreateOrderResponse {

    private int code;

    private String message;

    private DeviceOrderInfo data;
}
