/*
 * Maps a server reply whose payload is one OrderDetailData object, alongside its code and message.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.OrderDetailData;

import lombok.Data;

@Data
public class OrderDetailListResponse {
    private int code; // 和服务端返回直接对应数字
    private String message;
    private OrderDetailData data;
}
