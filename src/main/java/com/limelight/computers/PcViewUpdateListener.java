package com.limelight.computers;

/**
 * Told when a refresh of the rented devices has finished, on a background thread.
 */
public interface PcViewUpdateListener {
    void notifyPcViewUpdate();
}
