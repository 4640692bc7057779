/*
 * Stores one order record with its ids, coin total, start and end times, status, and created,
 * updated and deleted timestamps, with Lombok-generated accessors.
 */
package com.limelight.moonlight.model.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class Orders {
    private Long orderId;
    private Long deviceId;
    private Long userId;
    private Long devicePriceId;
    private BigDecimal totalCoins;
    private Date startedAt;
    private Date endedAt;
    private Integer status; // 状态
    private Date createdAt;
    private Date updatedAt;
    private Date deletedAt;
}
