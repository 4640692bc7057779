/*
 * Carries one device group's price card entry: identity, machine count, bitrate and prices, with
 * accessors generated by Lombok @Data.
 */
package com.limelight.moonlight.model.adapter;

import java.util.List;

import lombok.Data;

@Data
public class PriceCardItem {

    /**
     * 设备组ID
     */
    private Long deviceGroupId;

    /**
     * 设备组名称
     */
    private String name;

    /**
     * 设备组内机器数量
     */
    private Long deviceCount;

    /**
     * 设备组码率
     */
    private Double bitrate;

    /**
     * 价格
     */
    private Long timingPrice;

    /**
     * List of Long cost values; it stays null until it is set.
     */
    private List<Long> charterFlightCost;


}
