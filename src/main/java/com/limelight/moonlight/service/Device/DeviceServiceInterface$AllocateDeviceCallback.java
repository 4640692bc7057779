package com.limelight.moonlight.service.Device;

/**
 * Result of allocateDevice. onSuccess means code 200, and success is the server flag, which can be
 * false.
 */
public interface DeviceServiceInterface$AllocateDeviceCallback {
    void onSuccess(Boolean success);
    void onFailure(String err);
}
