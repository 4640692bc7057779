/*
 * Carries an order summary: device, billing type, coin amount, service start and end times, and
 * status.
 */
package com.limelight.moonlight.model.entity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Lombok generates accessors for these package-private fields.
 */
@Data
public class OrdersResponse {
    /**
     * 设备名称
     */
    String deviceName;

    /**
     * 计费方式
     */
    Integer billingType;

    /**
     * 欢聚币
     */
    BigDecimal coins;

    /**
     * 服务开始时间
     */
    Date serviceStartTime;

    /**
     * 服务结束时间
     */
    Date serviceEndTime;

    /**
     * 订单状态
     */
    Integer status;
}
