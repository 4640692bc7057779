/*
 * Maps a server reply whose payload is a single string value.
 */
package com.limelight.moonlight.model.response;

import lombok.Data;

@Data
public class StringBaseResponse {
    private int code; // 和服务端返回直接对应数字
    private String message;
    private String data;
}
