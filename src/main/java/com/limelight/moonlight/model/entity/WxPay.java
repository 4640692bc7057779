/*
 * Groups payment parameters as strings: app and merchant identifiers, prepay session ID, package
 * value, nonce, timestamp and signature.
 */
package com.limelight.moonlight.model.entity;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString.
 */
@Data
public class WxPay {
    /**
     * 应用ID
     */
    private String appId;
    /**
     * 商户号
     */
    private String partnerId;
    /**
     * 生成的预支付回话标识
     */
    private String prepayId;

    /**
     * 扩展字
     */
    private String packageValue;
    /**
     * 随机字符串
     */
    private String nonceStr;

    /**
     * 时间戳
     */
    private String timeStamp;

    /**
     * 签字
     */
    private String sign;
}
