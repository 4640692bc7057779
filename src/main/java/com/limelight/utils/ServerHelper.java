/*
 * Works from a host's ComputerDetails: one method hands out its last known address, the other
 * checks that the host is reachable and starts the Game activity with its connection details and
 * the chosen app.
 */
package com.limelight.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.limelight.Game;
import com.limelight.R;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvApp;

import java.io.IOException;

public class ServerHelper {

    /**
     * The address that the host answered at last.
     *
     * @throws IOException when the host has not been reached yet
     */
    public static ComputerDetails.AddressTuple getCurrentAddressFromComputer(ComputerDetails computer) throws IOException {
        // A null activeAddress means no reply has come yet; callers get an IOException naming the
        // host instead of a null.
        if (computer.activeAddress == null) {
            throw new IOException("no address known for " + computer.name);
        }
        return computer.activeAddress;
    }

    /**
     * Opens the streaming screen for this app on this host.
     */
    public static void doStart(Activity parent, NvApp app, ComputerDetails computer, String uniqueId) {
        // Either an offline state or no address stops the launch with a short toast, since the
        // intent below needs both the address and its port.
        if (computer.state == ComputerDetails.State.OFFLINE || computer.activeAddress == null) {
            Toast.makeText(parent, parent.getString(R.string.error_pc_offline), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(parent, Game.class);
        intent.putExtra(Game.EXTRA_HOST, computer.activeAddress.address);
        intent.putExtra(Game.EXTRA_PORT, computer.activeAddress.port);
        intent.putExtra(Game.EXTRA_HTTPS_PORT, computer.httpsPort);
        intent.putExtra(Game.EXTRA_PC_NAME, computer.name);
        intent.putExtra(Game.EXTRA_APP_NAME, app.getAppName());
        intent.putExtra(Game.EXTRA_APP_ID, app.getAppId());
        intent.putExtra(Game.EXTRA_UNIQUEID, uniqueId);
        parent.startActivity(intent);
    }
}
