/*
 * Checks the update check that runs when the launcher screen opens. When the backend reports a
 * higher version code, an offer dialog appears, and its OK button starts a download whose progress
 * bar ends at 100. An install intent for an Android package is then started through the app's file
 * provider. With an equal version nothing is shown or started.
 */
package com.limelight;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;

import com.limelight.moonlight.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubsTestRunner.class)
public class AutoUpdaterTest {

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
    }

    @After
    public void tearDown() {
        // The backend server is shared by every test class, so the version code is put back to 1
        // after each test.
        BackendStub.get().setAppVersionCode(1);
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        BackendStub.get().setAppVersionCode(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The offer comes asynchronously, so it is polled for rather than expected straight after
        // setup.
        AppTestSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.my_dialog_ok).performClick();

        Dialog download = ShadowDialog.getLatestDialog();
        ProgressBar progress = download.findViewById(R.id.progress);
        Intent[] install = new Intent[1];
        // The lambda assigns the first started intent into the one-element array, because a lambda
        // can only capture effectively final locals.
        AppTestSupport.waitFor("install", () -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(100, progress.getProgress());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.limelight.fileprovider", install[0].getData().getAuthority());
    }

    @Test
    public void theSameVersionOffersNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The absence of a dialog proves something only after the check has run. The test waits
        // for its log line, then lets 300 ms pass for any dialog that would follow.
        AppTestSupport.waitFor("version check", () -> ShadowLog.getLogsForTag("Limelight").stream()
                .anyMatch(log -> log.msg.startsWith("本地版本号")));
        AppTestSupport.runFor(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
