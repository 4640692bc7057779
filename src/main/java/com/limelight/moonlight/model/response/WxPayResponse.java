/*
 * Maps a server reply whose payload is a WxPay object, alongside its code and message.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.WxPay;

import lombok.Data;

/**
 * 微信支付响应
 */
@Data
public class WxPayResponse {
    private int code;
    private String message;
    private WxPay data;
}
