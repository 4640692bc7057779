/*
 * Lets the user submit a real name and an ID number for identity verification, and shows whether
 * the account is already verified. On view creation, checkId2Verify asks UserService for the
 * current state and shows either the success panel or the failed panel. The button checks the two
 * fields and calls id2Verify, then updates the panels from its callback. Every view change made
 * from a callback goes through the local runOnUiThread helper, which drops work once the fragment
 * has no activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.service.UserService;

public class RealNameFragment extends Fragment {

    private EditText etRealName ;
    private EditText etIdCard;
    private TextView btnGoAuthenticate;
    private LinearLayout ll_certification_successful;
    private LinearLayout ll_certification_failed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_name, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etRealName = view.findViewById(R.id.et_real_name );
        etIdCard = view.findViewById(R.id.et_identify_num);
        btnGoAuthenticate = view.findViewById(R.id.btn_go_authenticate);
        ll_certification_successful= view.findViewById(R.id.ll_certification_successful);
        ll_certification_failed= view.findViewById(R.id.ll_certification_failed);
        // The status check runs before the listener is set, and only for a logged-in user.
        // Otherwise both panels keep the visibility set in the layout.
        checkId2Verify();
        setOnClickListener();
    }

    private void checkId2Verify() {
        try{
            if(!UserManager.isLoggedIn()){
                return;
            }
            UserService userService = new UserService();
            userService.isRealNameAuth(UserManager.getUserInfo().getUserId(), new UserService.Id2VerifyCallback() {
                @Override
                public void onSuccess(Boolean bool) {
                    runOnUiThread(() -> {
                        // A true result shows the success panel and hides the failed one; false
                        // does the reverse.
                        if(!bool){
                            ll_certification_successful.setVisibility(View.GONE);
                            ll_certification_failed.setVisibility(View.VISIBLE);
                        }else {
                            ll_certification_successful.setVisibility(View.VISIBLE);
                            ll_certification_failed.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    runOnUiThread(() -> showToast(msg));
                }
            });
        }catch (Exception e){
            runOnUiThread(() -> runOnUiThread(() -> {
                showToast("检查身份认证出现异常："+e.getMessage());
            }));
        }


    }

    private void setOnClickListener() {
        btnGoAuthenticate.setOnClickListener(v -> {
            // Both inputs are trimmed, so input made only of spaces counts as empty.
            String realName = etRealName.getText().toString().trim();
            String identifyNum  = etIdCard.getText().toString().trim();
            if(TextUtils.isEmpty(realName)){
                showToast("请输入真实姓名");
                return;
            }
            if(TextUtils.isEmpty(identifyNum)){
                showToast("请输入身份证号");
                return;
            }
            // The login check comes after the field checks, so a logged-out user with an empty
            // name sees the name toast first.
            if(!UserManager.isLoggedIn()){
                showToast("请先登录");
                return;
            }
            UserService userService = new UserService();
            userService.id2Verify(identifyNum, realName, UserManager.getUserInfo().getUserId(), new UserService.Id2VerifyCallback() {
                @Override
                public void onSuccess(Boolean bool) {
                    // Only a true result changes the panels and shows a toast. A false result
                    // leaves the screen as it is.
                    if(bool){
                        runOnUiThread(() -> {
                            ll_certification_successful.setVisibility(View.VISIBLE);
                            ll_certification_failed.setVisibility(View.GONE);
                            showToast("认证成功");
                        });
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Any failure, whatever its message, shows the failed panel and a fixed toast;
                    // msg itself is not shown.
                    runOnUiThread(() -> {
                        ll_certification_successful.setVisibility(View.GONE);
                        ll_certification_failed.setVisibility(View.VISIBLE);
                        showToast("认证失败，信息不正确。");
                    });
                }
            });
        });
    }

    /**
     * Drops the runnable when the fragment has no activity, so results that arrive after detach
     * are discarded.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void showToast(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

}
