/*
 * Carries a status code, message and list of DeviceOrderDetail records; Lombok @Data supplies
 * getters and setters.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.DeviceOrderDetail;

import java.util.List;

import lombok.Data;

@Data
public class DeviceOrderDetailResponse {
    private int code;
    private String message;
    private List<DeviceOrderDetail> data;
}
