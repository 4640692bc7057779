/*
 * Bundles user, device group, billing, price and operator values for an available-device query.
 */
package com.limelight.moonlight.model.request;

import lombok.Data;

@Data
public class GetAvailableDeviceRequest {
    private Long userId;
    private Long deviceGroupId;
    private Integer billingType;
    private Long devicePriceId;
    private Integer operatorCode;

}
