/*
 * Holds the working state of one device order: device, user and price ids, coin total, start and
 * end times, status, billing type, bitrate and a notice flag. An instance can be seeded from a
 * GetAvailbaleDevice and then filled in step by step through update, which merges in another
 * instance's set fields. Lombok supplies accessors, equals and hashCode, while toString is
 * hand-written and renders status and billing type as text from DeviceConstant lookup arrays.
 */
package com.limelight.moonlight.model.entity;

import com.limelight.moonlight.constant.DeviceConstant;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class DeviceOrderInfo {
    private Long orderId;
    private Long deviceId;
    private Long userId;
    private Long devicePriceId;
    private BigDecimal totalCoins;
    private Date startedAt;
    private Date endedAt;
    private Integer status; // deviceConstant
    private Integer billingType; //deviceConstant
    private Double bitrate;
    private Boolean isSendNotice;

    public DeviceOrderInfo() {
        // Starting the flag at false rather than null means even an otherwise empty instance
        // passed to update will reset the target's flag to false.
        this.isSendNotice = false;
    }

    public DeviceOrderInfo(GetAvailbaleDevice getAvailbaleDevice) {
        // Only device identity and billing are seeded here; orderId, userId, status and the other
        // fields stay null, and the source's address and token are not carried over.
        this.deviceId = getAvailbaleDevice.getDeviceId();
        this.devicePriceId = getAvailbaleDevice.getDevicePriceId();
        this.billingType = getAvailbaleDevice.getBillingType();
        this.isSendNotice = false;
    }

    // Copies every non-null field of the given info onto this one
    public void update(DeviceOrderInfo deviceOrderInfo) {
        if (deviceOrderInfo.orderId != null) this.orderId = deviceOrderInfo.orderId;
        if (deviceOrderInfo.deviceId != null) this.deviceId = deviceOrderInfo.deviceId;
        if (deviceOrderInfo.userId != null) this.userId = deviceOrderInfo.userId;
        if (deviceOrderInfo.devicePriceId != null) this.devicePriceId = deviceOrderInfo.devicePriceId;
        if (deviceOrderInfo.totalCoins != null) this.totalCoins = deviceOrderInfo.totalCoins;
        if (deviceOrderInfo.startedAt != null) this.startedAt = deviceOrderInfo.startedAt;
        if (deviceOrderInfo.endedAt != null) this.endedAt = deviceOrderInfo.endedAt;
        if (deviceOrderInfo.status != null) this.status = deviceOrderInfo.status;
        if (deviceOrderInfo.billingType != null) this.billingType = deviceOrderInfo.billingType;
        if (deviceOrderInfo.bitrate != null) this.bitrate = deviceOrderInfo.bitrate;
        if (deviceOrderInfo.isSendNotice != null) this.isSendNotice = deviceOrderInfo.isSendNotice;

    }

    @Override
    public String toString() {
        // status and billingType must be non-null and valid indexes into the DeviceConstant
        // arrays, otherwise unboxing or array indexing throws.
        return "\n" +
                " { " +
                "status=" + DeviceConstant.recharge_status[status] +
                ", \nbillingType=" + DeviceConstant.BillingTypeText[billingType] +
                ",\norderId=" + orderId +
                ",\ndeviceId=" + deviceId +
                ", \ntotalCoins=" + totalCoins +
                ", \nbitrate=" + bitrate +
                "\n }";
    }
}
