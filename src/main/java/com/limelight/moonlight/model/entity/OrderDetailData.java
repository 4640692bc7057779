/*
 * Bundles three result lists (orders, recharge records and coupons) into one Lombok data holder.
 */
package com.limelight.moonlight.model.entity;

import com.limelight.moonlight.model.response.CouponResponse;

import lombok.Data;

import java.util.List;

@Data
public class OrderDetailData {
    private List<OrdersResponse> ordersList;
    private List<RechargeRecord> rechargeRecordList;
    private List<CouponResponse> couponList;

}
