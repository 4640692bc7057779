/*
 * Checks adding a computer by hand from the launcher screen. enter opens the input dialog, types
 * an address and confirms, and each case is judged by the toast that follows. A reachable loopback
 * host is added and then listed on the equipment list screen with the manual billing label and the
 * device container shown. Blank, unresolvable and unreachable addresses each give their own
 * message.
 */
package com.limelight.moonlight;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.limelight.AppTestSupport;
import com.limelight.R;
import com.limelight.StubsTestRunner;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

@RunWith(StubsTestRunner.class)
public class ManualAddComputerTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service connects before input is taken.
        AppTestSupport.runFor(200);
    }

    /**
     * The dialog fragment appears asynchronously. It is waited for and then found by its tag,
     * add_input_dialog.
     */
    private void enter(String address) {
        activity.findViewById(R.id.btn_manually_add_computer).performClick();
        AppTestSupport.waitFor("input dialog", () -> activity.getFragmentManager().findFragmentByTag("add_input_dialog") != null);
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("add_input_dialog")).getView();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(address);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void aRunningHostIsAddedAndListedAsEnteredByHand() {
        enter("127.0.0.1");
        AppTestSupport.waitForToast(activity.getString(R.string.addpc_success));

        EquipmentListActivity list = Robolectric.buildActivity(EquipmentListActivity.class).setup().get();
        AppTestSupport.waitFor("the host's card", () -> "手动输入".equals(AppTestSupport.text(list, R.id.tv_billing_method)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.cl_has_state_container).getVisibility());
    }

    @Test
    public void emptyUnknownAndUnreachableAddressesAreRefusedWithTheirMessages() {
        // Whitespace alone counts as no address.
        enter("   ");
        AppTestSupport.waitForToast(activity.getString(R.string.addpc_enter_ip));
        enter("nosuchhost.invalid");
        AppTestSupport.waitForToast(activity.getString(R.string.addpc_unknown_host));
        // A resolvable address whose port has no answering host gives the general failure toast,
        // not the unknown-host one.
        enter("127.0.0.1:9");
        AppTestSupport.waitForToast(activity.getString(R.string.addpc_fail));
    }
}
