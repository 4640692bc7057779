/*
 * Wraps a status code, message and single GetAvailbaleDevice object; Lombok supplies accessors.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.GetAvailbaleDevice;

import lombok.Data;

@Data
public class GetAvailableDeviceResponse {
    private int code;
    private String message;
    private GetAvailbaleDevice data;
}
