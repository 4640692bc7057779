/*
 * Carries a device id, its price id, billing type, public address and token, and is serializable.
 */
package com.limelight.moonlight.model.entity;

import lombok.Data;

import java.io.Serializable;

@Data
public class GetAvailbaleDevice implements Serializable {
    private Long deviceId;
    private Long devicePriceId;
    private Integer billingType;
    private String publicAddress;
    private String token;
}
