package com.limelight.moonlight.service.Device;

/**
 * Result of closeOrder. success is the server data flag and is delivered only for code 200.
 */
public interface DeviceServiceInterface$CloseOrderCallback {
    void onSuccess(Boolean success);

    void onFailure(String err);
}
