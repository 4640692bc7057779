/*
 * Carries the fields for an order-creation request, copying device, user and price ids from a
 * DeviceOrderInfo and adding the caller's token and billing type.
 */
package com.limelight.moonlight.model.request;

import com.limelight.moonlight.model.entity.DeviceOrderInfo;

import lombok.Data;

@Data
public class CreateOrderRequest {
    private Long deviceId;

    private Long userId;

    private Long devicePriceId;

    private String token;

    private Integer billingType;

    /**
     * Throws NullPointerException if deviceDto is null.
     */
    public CreateOrderRequest(DeviceOrderInfo deviceDto, String token, Integer billtype) {
        this.deviceId = deviceDto.getDeviceId();
        this.userId = deviceDto.getUserId();
        this.devicePriceId = deviceDto.getDevicePriceId();
        this.token = token;
        this.billingType = billtype;
    }
}
