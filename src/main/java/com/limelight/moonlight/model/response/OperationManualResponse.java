/*
 * Maps a server reply whose payload is a list of operation manual items, alongside its code and
 * message.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.adapter.OperationManualItem;

import java.util.List;

import lombok.Data;

@Data
public class OperationManualResponse {
    private int code; // 和服务端返回直接对应数字
    private String message;
    private List<OperationManualItem> data;
}
