/*
 * Groups four callback pairs, each with an onSuccess that takes a Boolean and an onFailure that
 * takes an error string.
 */
package com.limelight.moonlight.service.Device;

/**
 * Callbacks of the asynchronous DeviceService calls.
 */
public interface DeviceServiceInterface {

    interface AllocateDeviceCallback {
        void onSuccess(Boolean success);
        void onFailure(String err);
    }

    interface CloseOrderCallback {
        void onSuccess(Boolean success);

        void onFailure(String err);
    }

    interface ReStartSunshineCallback{
        /**
         * The Boolean here is named data, where the other three callbacks name it success.
         */
        public void onSuccess(Boolean data);

        public void onFailure(String err);
    }

    interface SendPinCallback {
        void onSuccess(Boolean success);

        void onFailure(String err);
    }
}
