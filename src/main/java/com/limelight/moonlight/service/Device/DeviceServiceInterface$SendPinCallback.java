package com.limelight.moonlight.service.Device;

/**
 * Result of sendPin. onFailure can follow onSuccess when onSuccess throws.
 */
public interface DeviceServiceInterface$SendPinCallback {
    void onSuccess(Boolean success);

    void onFailure(String err);
}
