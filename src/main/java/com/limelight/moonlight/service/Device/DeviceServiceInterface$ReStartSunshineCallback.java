package com.limelight.moonlight.service.Device;

/**
 * Shared by reStartSunshine and forceReStartSunshine. data is the server flag from a code-200
 * reply.
 */
public interface DeviceServiceInterface$ReStartSunshineCallback{
    public void onSuccess(Boolean data);

    public void onFailure(String err);
}
