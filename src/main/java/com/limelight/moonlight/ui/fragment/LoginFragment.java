/*
 * Account-and-password login screen that sends a LoginRequest through UserService and hands the
 * result to the host activity. A login click disables the button, checks the password format and
 * submits the request. Callbacks run on the activity's UI thread, re-enable the button, and either
 * report the user through LoginNavigation.onLoginCompleted or, when there is no navigator, save it
 * with UserManager. A failure puts the button into a red error state with error text, and a
 * TextWatcher on both fields restores the normal look as soon as either is edited. The register
 * and forget-password links forward to the same navigation, which is set in onAttach and cleared
 * in onDetach.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.model.request.LoginRequest;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.utils.ValidUtils;

/**
 * 登录 Fragment
 * 功能：账号密码登录，登录失败时红色提示，注册入口
 */
public class LoginFragment extends Fragment {

    public interface LoginNavigation {
        void showRegisterFragment();
        void showForgetPasswordFragment();
        /**
         * Receives the logged-in user; when the host does not implement this interface, the
         * fragment saves the user itself.
         */
        void onLoginCompleted(UserInfo userInfo);
    }

    protected View mRootView;
    /**
     * The host activity captured in onCreateView; the login callbacks cast it to Activity to reach
     * the UI thread.
     */
    protected Context mContext;
    private EditText et_login_account;
    private EditText et_login_password;
    private TextView btn_forget_password;
    private Button btn_login;
    private TextView tv_no_register;
    private UserService userService;
    private LoginNavigation loginNavigation;
    /**
     * True while the button shows the error text and red background; it gates the watchers and the
     * restore logic.
     */
    private boolean loginErrorState = false;
    /**
     * The button label from the layout, restored when the error state ends.
     */
    private String defaultLoginButtonText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginNavigation) {
            loginNavigation = (LoginNavigation) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mRootView = inflater.inflate(R.layout.fragment_login, container, false);

        tv_no_register = mRootView.findViewById(R.id.tv_no_register);
        btn_login = mRootView.findViewById(R.id.btn_login);
        et_login_account = mRootView.findViewById(R.id.et_login_account);
        et_login_password = mRootView.findViewById(R.id.et_login_password);
        btn_forget_password = mRootView.findViewById(R.id.btn_forget_password);
        tv_no_register = mRootView.findViewById(R.id.tv_no_register);
        userService = new UserService();

        // Captured before any error state can replace the label.
        defaultLoginButtonText = btn_login.getText().toString();
        // A watcher on each field, so editing either one ends the error state.
        attachResetWatcher(et_login_account);
        attachResetWatcher(et_login_password);

        // 去注册
        tv_no_register.setOnClickListener(view -> {
            if (loginNavigation != null) {
                loginNavigation.showRegisterFragment();
            }
        });

        // 登录按钮
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once to block repeat taps; the early return and both callbacks
                // re-enable it.
                btn_login.setEnabled(false);
                // Unlike the password, the account text gets no check here and is sent untrimmed.
                String userName = et_login_account.getText().toString();
                String password = et_login_password.getText().toString();

                // A bad password format only toasts; it does not enter the red error state.
                if (!ValidUtils.isValidPassword(password)) {
                    Toast.makeText(mContext, "密码必须至少8位，且包含字母和数字", Toast.LENGTH_SHORT).show();
                    btn_login.setEnabled(true);
                    return;
                }

                LoginRequest loginRequest = new LoginRequest();
                loginRequest.setUsername(userName);
                loginRequest.setPassword(password);
                loginRequest.setType(1);
                userService.login(loginRequest, new UserService.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "登录成功!", Toast.LENGTH_SHORT).show();
                                // Clears any error state left by an earlier failed attempt before
                                // reporting success.
                                restoreLoginButtonAppearance();
                                btn_login.setEnabled(true);
                                // The navigator takes over handling the user; without one, the
                                // user info is saved directly.
                                if (loginNavigation != null) {
                                    loginNavigation.onLoginCompleted(userInfo);
                                } else {
                                    UserManager.saveUserInfo(userInfo);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error message is shown as received, with no fallback for
                                // empty text.
                                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                // Marks the error state so the next edit to either field restores
                                // the button.
                                showLoginErrorState();
                                btn_login.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });

        // 忘记密码
        btn_forget_password.setOnClickListener(view -> {
            if (loginNavigation != null) loginNavigation.showForgetPasswordFragment();
        });

        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loginNavigation = null;
    }

    // ---- 内部方法 ----

    private void attachResetWatcher(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Works only in the error state. Example: a failed login turns the button red; the
                // first typed character restores the blue background and the default label and
                // clears the flag, so later keystrokes do nothing.
                if (loginErrorState) restoreLoginButtonAppearance();
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * The background is always reset to blue, but the label is restored only when leaving the
     * error state, since that is the only time it was replaced.
     */
    private void restoreLoginButtonAppearance() {
        if (loginErrorState) {
            loginErrorState = false;
            btn_login.setText(defaultLoginButtonText);
        }
        btn_login.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6_blue);
    }

    /**
     * Swaps in the error label and red background and sets the flag the watchers check.
     */
    private void showLoginErrorState() {
        loginErrorState = true;
        btn_login.setText(R.string.login_button_error);
        btn_login.setBackgroundResource(R.drawable.btn_bg_ripple_radius_6_red);
    }
}
