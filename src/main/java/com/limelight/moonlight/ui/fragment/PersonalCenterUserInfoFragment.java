/*
 * Lets a logged-in user change their account name, email, password or phone, and log out. Each row
 * opens promptEditField. The account name uses a single input dialog, while email, password and
 * phone go through promptTwoStepVerification, which asks first for the current value and then for
 * the new one. Both paths end in submitTwoStepVerification. It writes the new value into a copy of
 * the stored UserInfo and sends it, with the original value and the field name, to UserService.
 * The copy is saved through UserManager only after success. Logout returns to
 * EquipmentListActivity, or asks the host to show the login screen when no one is logged in.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.service.UserService;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.moonlight.ui.activity.PersonalCenterActivity;
import com.limelight.moonlight.ui.dialog.InputDialogFragment;

public class PersonalCenterUserInfoFragment extends Fragment {

    private LinearLayout llModifyAccount;
    private LinearLayout llModifyEmail;
    private LinearLayout llModifyPassword;
    private LinearLayout llModifyPhone;
    private Button btnLogout;
    /**
     * One service instance is kept for the fragment's life and used for every update request.
     */
    private final UserService userService = new UserService();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_user_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llModifyAccount = view.findViewById(R.id.ll_modify_account);
        llModifyEmail = view.findViewById(R.id.ll_modify_email);
        llModifyPassword = view.findViewById(R.id.ll_modify_password);
        llModifyPhone = view.findViewById(R.id.ll_modify_phone);
        btnLogout = view.findViewById(R.id.btn_logout);

        // Each row passes its field and a hint. The hint is only shown for the account field,
        // because the other three get their own hints in promptTwoStepVerification.
        llModifyAccount.setOnClickListener(v -> promptEditField(EditField.ACCOUNT, R.string.user_center_hint_modify_account));
        llModifyEmail.setOnClickListener(v -> promptEditField(EditField.EMAIL, R.string.user_center_hint_modify_email));
        llModifyPassword.setOnClickListener(v -> promptEditField(EditField.PASSWORD, R.string.user_center_hint_modify_password));
        llModifyPhone.setOnClickListener(v -> promptEditField(EditField.PHONE, R.string.user_center_hint_modify_phone));
        btnLogout.setOnClickListener(v -> handleLogout());

    }

    private void promptEditField(EditField field, int hintResId) {
        if (!ensureLoggedIn()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        UserInfo userInfo = UserManager.getUserInfo();
        // A null user info also ends the edit. Calling ensureLoggedIn again shows the login toast
        // if the user is logged out, and otherwise does nothing visible.
        if (userInfo == null) {
            ensureLoggedIn();
            return;
        }

        String hint = getString(hintResId);
        // Only the account field pre-fills its dialog, with the current user name when that is not
        // empty. The other fields start blank.
        String currentValue = field == EditField.ACCOUNT && !TextUtils.isEmpty(userInfo.getUsername())
                ? userInfo.getUsername()
                : null;

        // These three fields need the current value as proof, so they leave here before the
        // one-step dialog is shown.
        if (field == EditField.PASSWORD || field == EditField.EMAIL || field == EditField.PHONE) {
            promptTwoStepVerification(field);
            return;
        }

        InputDialogFragment.show(getFragmentManager(), hint, currentValue, input -> {
            if (TextUtils.isEmpty(input)) {
                showToast(R.string.user_center_update_empty);
                return;
            }
            String newValue = input.trim();
            // For the account field the current user name stands as the original value. Example:
            // renaming "alice" with input " bob " sends original "alice" and new value "bob".
            submitTwoStepVerification(field, userInfo.getUsername(), newValue);
        });
    }

    private void promptTwoStepVerification(EditField field) {
        if (getActivity() == null) {
            return;
        }
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            ensureLoggedIn();
            return;
        }

        // The initial value covers the default branch. Only PASSWORD, EMAIL and PHONE reach this
        // method from promptEditField.
        int originalHintRes = R.string.user_center_hint_original_password;
        switch (field) {
            case PASSWORD:
                originalHintRes = R.string.user_center_hint_original_password;
                break;
            case EMAIL:
                originalHintRes = R.string.user_center_hint_original_email;
                break;
            case PHONE:
                originalHintRes = R.string.user_center_hint_original_phone;
                break;
            default:
                break;
        }

        String originalHint = getString(originalHintRes);
        // The first dialog has no pre-filled text. An empty answer ends the flow with a toast, and
        // no second dialog opens.
        InputDialogFragment.show(getFragmentManager(), originalHint, null, original -> {
            if (TextUtils.isEmpty(original)) {
                showToast(R.string.user_center_original_empty);
                return;
            }
            int updateHintRes = R.string.user_center_hint_modify_password;
            switch (field) {
                case PASSWORD:
                    updateHintRes = R.string.user_center_hint_modify_password;
                    break;
                case EMAIL:
                    updateHintRes = R.string.user_center_hint_modify_email;
                    break;
                case PHONE:
                    updateHintRes = R.string.user_center_hint_modify_phone;
                    break;
                default:
                    break;
            }
            String updateHint = getString(updateHintRes);
            // The second dialog is opened from inside the first one's callback, so the original
            // value is always known before the new one is asked for.
            InputDialogFragment.show(getFragmentManager(), updateHint, null, newValue -> {
                if (TextUtils.isEmpty(newValue)) {
                    showToast(R.string.user_center_update_empty);
                    return;
                }
                // Both values are trimmed here, after their empty checks.
                submitTwoStepVerification(
                        field,
                        original.trim(),
                        newValue.trim());
            });
        });
    }

    private void submitTwoStepVerification(EditField field, String originalValue, String newValue) {
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            ensureLoggedIn();
            return;
        }

        // The new value goes into a fresh copy, and that copy reaches UserManager only through
        // saveUserInfo in onSuccess. This method therefore does not write to the stored user when
        // the update is rejected.
        UserInfo updated = copyUserInfo(userInfo);
        switch (field) {
            case PASSWORD:
                updated.setPassword(newValue);
                break;
            case EMAIL:
                updated.setEmail(newValue);
                break;
            case PHONE:
                updated.setPhone(newValue);
                break;
            case ACCOUNT:
                updated.setUsername(newValue);
                break;
            default:
                break;
        }

        userService.updateUserInfoWithVerification(
                updated,
                originalValue,
                field.toString().toLowerCase(),
                new UserService.UpdateUserInfoCallback() {
                    @Override
                    public void onSuccess(String message) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            // The copy is saved only once the service reports success, and the
                            // save runs on the UI thread.
                            UserManager.saveUserInfo(updated);
                            showToast(R.string.user_center_update_success);
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            String message;
                            // A null or empty server message is replaced by the "unknown" string,
                            // so the failure toast always has a reason to show.
                            if (TextUtils.isEmpty(errorMessage)) {
                                message = getString(R.string.user_center_update_failed, getString(R.string.string_unknown));
                            } else {
                                message = getString(R.string.user_center_update_failed, errorMessage);
                            }
                            showToast(message);
                        });
                    }
                }
        );
    }

    /**
     * Copies each listed field, including token, password and balance, into a new object, so the
     * edited copy can be sent and saved as a full user record.
     */
    private UserInfo copyUserInfo(UserInfo source) {
        UserInfo copy = new UserInfo();
        copy.setUserId(source.getUserId());
        copy.setRole(source.getRole());
        copy.setUsername(source.getUsername());
        copy.setIdCard(source.getIdCard());
        copy.setRealName(source.getRealName());
        copy.setPassword(source.getPassword());
        copy.setRemark(source.getRemark());
        copy.setPhone(source.getPhone());
        copy.setAvatar(source.getAvatar());
        copy.setBalance(source.getBalance());
        copy.setEmail(source.getEmail());
        copy.setStatus(source.getStatus());
        copy.setLastLoginTime(source.getLastLoginTime());
        copy.setToken(source.getToken());
        return copy;
    }

    /**
     * Returns false when the user is not logged in, showing the login toast only if an activity is
     * attached.
     */
    private boolean ensureLoggedIn() {
        if (!UserManager.isLoggedIn()) {
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.user_center_login_required, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    private void showToast(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both showToast overloads do nothing when the fragment has no activity, so callbacks that
     * arrive after detach show nothing.
     */
    private void showToast(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleLogout() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (UserManager.isLoggedIn()) {
            // 回到设备列表页，并要求其删除所有设备
            Intent intent = new Intent(activity, EquipmentListActivity.class);
            intent.putExtra("extra_delete_all", true);
            // CLEAR_TOP together with SINGLE_TOP brings back an existing EquipmentListActivity,
            // closes the activities above it, and hands it this intent instead of creating a new
            // instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            // The intent is started before logout and finish, so the list screen receives the
            // delete-all request while this activity closes.
            UserManager.logout();
            activity.finish();
        } else {
            // When no one is logged in, the button acts as a login entry, but only if the host is
            // PersonalCenterActivity.
            PersonalCenterActivity host = getHostActivity();
            if (host != null) {
                host.showLoginFragment();
            }
        }
    }

    private PersonalCenterActivity getHostActivity() {
        Activity activity = getActivity();
        if (activity instanceof PersonalCenterActivity) {
            return (PersonalCenterActivity) activity;
        }
        return null;
    }

    private enum EditField {
        ACCOUNT,
        EMAIL,
        PASSWORD,
        PHONE
    }
}
