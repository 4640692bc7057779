/*
 * Lets a logged-in user type a redeem code and exchange it through CouponService. A click on the
 * OK button runs handleExchange, which checks for a host activity, the login state and a non-empty
 * trimmed code, shows a spinner dialog, then passes the user id and code to exchangeCoupon. Both
 * callbacks post to the host activity's UI thread, dismiss the spinner and toast either the
 * returned message or a default string. Only success clears the input field.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.service.CouponService;
import com.limelight.utils.SpinnerDialog;

public class ActivateExperienceCodeFragment extends Fragment {

    private EditText etActivateCode;
    private TextView btn_ok;
    /**
     * One service instance serves every exchange made from this fragment.
     */
    private final CouponService couponService = new CouponService();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activate_experience_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in onViewCreated, after onCreateView has inflated the layout, so
        // handleExchange can only run once they are set.
        etActivateCode = view.findViewById(R.id.et_activate_code);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> handleExchange());
    }

    private void handleExchange() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The login check runs before the input is read, so a logged-out user gets the login
        // prompt even when the field is empty.
        if (!UserManager.isLoggedIn()) {
            Toast.makeText(activity, R.string.user_center_login_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimmed, so a code of only spaces counts as empty.
        String code = etActivateCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(activity, R.string.user_center_redeem_code_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final SpinnerDialog dialog = SpinnerDialog.displayDialog(activity,
                getString(R.string.user_center_redeem_loading_title),
                getString(R.string.user_center_redeem_loading_message),
                false);
        // The user info can still be null here, so the spinner that was just shown is dismissed
        // before returning.
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            dialog.dismiss();
            Toast.makeText(activity, R.string.user_center_login_required, Toast.LENGTH_SHORT).show();
            return;
        }
        couponService.exchangeCoupon(userInfo.getUserId(), code, new CouponService.ExchangeCouponCallback() {
            @Override
            public void onSuccess(String message) {
                // If the fragment has detached by the time the result arrives, getActivity returns
                // null and the result is dropped.
                Activity host = getActivity();
                if (host == null) {
                    return;
                }
                host.runOnUiThread(() -> {
                    dialog.dismiss();
                    // An empty server message is replaced by the default success string.
                    String msg = TextUtils.isEmpty(message)
                            ? getString(R.string.user_center_redeem_success_default)
                            : message;
                    Toast.makeText(host, msg, Toast.LENGTH_SHORT).show();
                    // The field is cleared only on success, so a rejected code stays in place for
                    // editing.
                    etActivateCode.setText("");
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                Activity host = getActivity();
                if (host == null) {
                    return;
                }
                host.runOnUiThread(() -> {
                    dialog.dismiss();
                    String msg = TextUtils.isEmpty(errorMessage)
                            ? getString(R.string.user_center_redeem_failed_default)
                            : errorMessage;
                    Toast.makeText(host, msg, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
