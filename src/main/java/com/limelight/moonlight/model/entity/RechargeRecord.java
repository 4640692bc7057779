package com.limelight.moonlight.model.entity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * (RechargeRecord)实体类
 */
@Data
public class RechargeRecord {
    /**
     * 充值ID
     */
    private Long rechargeId;

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * 欢聚币
     */
    private Long coins;

    /**
     * 充值金额
     */
    private BigDecimal rechargeAmount;

    /**
     * 支付方式
     */
    private String paymentMethod;

    /**
     * 流水号
     */
    private String transactionId;

    /**
     * 充值状态
     */
    private Integer status;

    /**
     * 创建时间
     */
    private Date createdAt;

    /**
     * 更新时间
     */
    private Date updatedAt;

    /**
     * 删除时间
     */
    private Date deletedAt;

}
