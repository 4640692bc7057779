/*
 * Holds a server reply whose payload is a single nullable integer.
 */
package com.limelight.moonlight.model.response;

import lombok.Data;

// 服务端响应实体类
@Data
public class IntegerBaseResponse {
    private int code; // 和服务端返回直接对应数字
    private String message;
    private Integer data;
}
