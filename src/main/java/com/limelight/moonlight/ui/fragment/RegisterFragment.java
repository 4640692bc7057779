/*
 * Collects an account, a password and its confirmation, an email and a phone, checks them locally
 * and sends a RegisterRequest through UserService. The register button is disabled on each click.
 * It is enabled again on every failing check and on a failed request. Success turns the button
 * green, and after a short delay the host is asked, through RegisterNavigation, to show the login
 * screen. The host activity is stored as the navigator in onAttach when it implements the
 * interface, and it is cleared in onDetach.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.model.entity.User;
import com.limelight.moonlight.model.request.RegisterRequest;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.utils.ValidUtils;

public class RegisterFragment extends Fragment {

    protected Context mContext;
    protected View mRootView;
    /**
     * Null when the host activity does not implement RegisterNavigation; each use checks it first.
     */
    private RegisterNavigation registerNavigation;
    private TextView tv_has_account;
    private Button btn_register;
    private EditText et_register_account;
    private EditText et_register_password;
    private EditText et_passwordValid;
    private EditText et_email;
    private EditText et_phone;
    private UserService userService;
    private String defaultRegisterButtonText;

    public interface RegisterNavigation {
        void showLoginFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegisterNavigation) {
            registerNavigation = (RegisterNavigation) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is the host activity. The callbacks cast it to Activity to reach the UI thread.
        mContext = getActivity();
        mRootView = inflater.inflate(R.layout.fragment_register, container, false);
        tv_has_account = mRootView.findViewById(R.id.tv_has_account);
        btn_register = mRootView.findViewById(R.id.btn_register);
        et_register_account = mRootView.findViewById(R.id.et_register_account);
        et_register_password = mRootView.findViewById(R.id.et_register_password);
        et_passwordValid = mRootView.findViewById(R.id.et_passwordValid);
        et_email = mRootView.findViewById(R.id.et_email);
        et_phone = mRootView.findViewById(R.id.et_phone);
        userService = new UserService();
        // The button's label from the layout is kept so it can be restored after the failure or
        // success look.
        defaultRegisterButtonText = btn_register.getText().toString();
        tv_has_account.setOnClickListener(v -> {
            if (registerNavigation != null) {
                registerNavigation.showLoginFragment();
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling first blocks a second request while one is in flight. Each early
                // return below enables the button again.
                btn_register.setEnabled(false);
                String strAccount = et_register_account.getText().toString();
                String strPassword = et_register_password.getText().toString();
                String strPasswordValid = et_passwordValid.getText().toString();
                String strEmail = et_email.getText().toString();
                String strPhone = et_phone.getText().toString();
                // Checks run in this order: password rule, match with the confirmation, then email
                // and phone. The first failure shows its toast and stops the click.
                if (!ValidUtils.isValidPassword(strPassword)) {
                    Toast.makeText(mContext, "密码必须至少8位，且包含字母和数字", Toast.LENGTH_SHORT).show();
                    btn_register.setEnabled(true);
                    return;
                }
                if (!strPassword.equals(strPasswordValid)) {
                    Toast.makeText(mContext, "密码和确认密码不一致", Toast.LENGTH_SHORT).show();
                    btn_register.setEnabled(true);
                    return;
                }
                // Email and phone are optional. An empty field skips the format check; for
                // example, phone "" passes, while any non-empty value must pass isValidPhone.
                if (!strEmail.isEmpty() && !ValidUtils.isValidEmail(strEmail)) {
                    Toast.makeText(mContext, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    btn_register.setEnabled(true);
                    return;
                }
                if (!strPhone.isEmpty() && !ValidUtils.isValidPhone(strPhone)) {
                    Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    btn_register.setEnabled(true);
                    return;
                }
                RegisterRequest registerRequest = new RegisterRequest();
                // The request reads the fields again, untrimmed, so it sends the same text that
                // was checked. The account field has no local check.
                registerRequest.setUsername(et_register_account.getText().toString());
                registerRequest.setPassword(et_register_password.getText().toString());
                registerRequest.setEmail(et_email.getText().toString());
                registerRequest.setPhone(et_phone.getText().toString());
                userService.register(registerRequest, new UserService.RegisterCallback() {
                    @Override
                    public void onSuccess(User user) {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRegisterSuccessState();

                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server message is shown, and the button gets its default
                                // look and is enabled so the user can correct the input and retry.
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                resetRegisterButtonAppearance();
                                btn_register.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the delayed success callback does not call a host the fragment has left.
        registerNavigation = null;
    }

    private void resetRegisterButtonAppearance() {
        btn_register.setText(defaultRegisterButtonText);
        btn_register.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6_blue);
    }

    /**
     * The button stays disabled in the success state, so no second registration can start during
     * the delay.
     */
    private void showRegisterSuccessState() {
        btn_register.setText(R.string.register_button_success);
        btn_register.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6_green);
        btn_register.setEnabled(false);
        Toast.makeText(mContext, R.string.register_button_success, Toast.LENGTH_SHORT).show();
        // After 600 ms the login screen is requested. The button reset is skipped if the fragment
        // is no longer added by then.
        btn_register.postDelayed(() -> {
            if (registerNavigation != null) {
                registerNavigation.showLoginFragment();
            }
            if (isAdded()) {
                resetRegisterButtonAppearance();
                btn_register.setEnabled(true);
            }
        }, 600L);
    }
}
