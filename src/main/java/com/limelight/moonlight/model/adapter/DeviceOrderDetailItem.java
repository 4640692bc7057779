/*
 * Lombok data holder for one device order's details.
 */
package com.limelight.moonlight.model.adapter;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceOrderDetailItem {

    /**
     * The all-args constructor takes the fields in this order, so reordering them changes its
     * signature.
     */
    String deviceName;
    Integer billingType;
    Long coins;
    Date serviceStartTime;
    Date serviceEndTime;
    Integer status;

}
