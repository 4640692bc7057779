/*
 * Wraps an AppUpdate payload with the integer status code and message.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.AppUpdate;

import lombok.Data;

@Data
public class AppUpdateResponse {
    private int code;
    private String message;
    private AppUpdate data;
}
