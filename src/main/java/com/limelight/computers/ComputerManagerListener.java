package com.limelight.computers;

import com.limelight.nvstream.http.ComputerDetails;

/**
 * Receives each host after every poll, on the polling thread.
 */
public interface ComputerManagerListener {
    void notifyComputerUpdated(ComputerDetails details);
}
