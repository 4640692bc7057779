/*
 * Password-reset form: the user enters an account, a new password and identity information, and
 * the fragment submits them through UserService.changePassword. Inputs are trimmed and checked in
 * order, stopping at the first failure with a toast. While the request is pending, the confirm
 * button is disabled and relabeled, and each callback restores it on the UI thread. A true verify
 * result toasts success and returns to login through the host's ForgetPasswordNavigation, which is
 * set in onAttach and cleared in onDetach; the back-to-login link uses the same navigation.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.utils.ValidUtils;

/**
 * 忘记密码 Fragment
 */
public class ForgetPasswordFragment extends Fragment {

    /**
     * Implemented by the host activity to switch back to the login screen.
     */
    public interface ForgetPasswordNavigation {
        void showLoginFragment();
    }

    private EditText etUsername;
    private EditText etNewPassword;
    private EditText etIdentityInfo;
    private Button   btnConfirm;
    private TextView tvBackLogin;

    private UserService userService;
    private ForgetPasswordNavigation navigation;
    /**
     * Holds the button's label from the layout so setButtonProcessing can restore it after
     * "处理中...".
     */
    private String defaultButtonText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ForgetPasswordNavigation) {
            navigation = (ForgetPasswordNavigation) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forget_password, container, false);

        etUsername      = root.findViewById(R.id.et_forget_username);
        etNewPassword   = root.findViewById(R.id.et_forget_new_password);
        etIdentityInfo  = root.findViewById(R.id.et_forget_identity_info);
        btnConfirm      = root.findViewById(R.id.btn_forget_confirm);
        tvBackLogin     = root.findViewById(R.id.tv_back_login);
        userService     = new UserService();
        // Captured before any processing state can change the button text.
        defaultButtonText = btnConfirm.getText().toString();

        tvBackLogin.setOnClickListener(v -> {
            // Does nothing when the host does not implement the navigation interface.
            if (navigation != null) navigation.showLoginFragment();
        });

        btnConfirm.setOnClickListener(v -> submitResetRequest());

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it means a reset result arriving after detach skips navigation.
        navigation = null;
    }

    // ---- 核心业务逻辑 ----

    private void submitResetRequest() {
        // All three fields are trimmed, so the password is sent without leading or trailing
        // spaces.
        String username     = etUsername.getText().toString().trim();
        String newPassword  = etNewPassword.getText().toString().trim();
        String identityInfo = etIdentityInfo.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getActivity(), "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The format check runs only after the empty check, so an empty password gets the simpler
        // prompt.
        if (!ValidUtils.isValidPassword(newPassword)) {
            Toast.makeText(getActivity(), "密码必须至少8位，且包含字母和数字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(identityInfo)) {
            Toast.makeText(getActivity(), "请输入身份信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button blocks a second submit until a callback restores it.
        setButtonProcessing(true);

        userService.changePassword(username, newPassword, identityInfo, new UserService.Id2VerifyCallback() {
            @Override
            public void onSuccess(Boolean verify) {
                runOnUiThread(() -> {
                    setButtonProcessing(false);
                    // Boolean.TRUE.equals treats a null verify value as failure.
                    if (Boolean.TRUE.equals(verify)) {
                        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        if (navigation != null) navigation.showLoginFragment();
                    } else {
                        Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                runOnUiThread(() -> {
                    setButtonProcessing(false);
                    Toast.makeText(getActivity(),
                            TextUtils.isEmpty(errorMsg) ? "修改失败" : errorMsg,
                            Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Toggles between the disabled, relabeled state and the enabled state with the saved label and
     * the blue background.
     */
    private void setButtonProcessing(boolean processing) {
        btnConfirm.setEnabled(!processing);
        if (processing) {
            btnConfirm.setText("处理中...");
            btnConfirm.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6);
        } else {
            btnConfirm.setText(defaultButtonText);
            btnConfirm.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6_blue);
        }
    }

    /**
     * When the fragment is detached, getActivity is null and the action is dropped.
     */
    private void runOnUiThread(Runnable action) {
        Activity act = getActivity();
        if (act != null) act.runOnUiThread(action);
    }
}
