/*
 * Maps a server reply carrying a status code, a message and a list of keyboard items.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.adapter.KeyboardItem;

import java.util.List;

import lombok.Data;

/**
 * 键盘项响应
 */
@Data
public class KeyboardItemResponse {
    private int code;
    private String message;
    private List<KeyboardItem> data;
}
