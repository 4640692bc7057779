/*
 * Hosts a personal-center screen with a side menu, and swaps one fragment at a time into a single
 * content container. Each menu entry is an enum section that holds its view id, whether it needs a
 * login, and a factory for its fragment; initViews wires every menu view found in the layout to
 * showSection. Section fragments are created on first use and cached per section for the
 * activity's lifetime. The login, register and forgot-password fragments are instead reused by tag
 * from the fragment manager, and showing any of them sets currentSection to null. Those fragments
 * navigate through the three callback interfaces, and a completed login stores the user and
 * returns to the user info section.
 */
package com.limelight.moonlight.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.base.BaseActivity;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.ui.fragment.ActivateExperienceCodeFragment;
import com.limelight.moonlight.ui.fragment.ForgetPasswordFragment;
import com.limelight.moonlight.ui.fragment.LoginFragment;
import com.limelight.moonlight.ui.fragment.OperationManualFragment;
import com.limelight.moonlight.ui.fragment.OrderDetailFragment;
import com.limelight.moonlight.ui.fragment.PersonalCenterUserInfoFragment;
import com.limelight.moonlight.ui.fragment.RealNameFragment;
import com.limelight.moonlight.ui.fragment.RegisterFragment;

import java.util.EnumMap;
import java.util.Map;

public class PersonalCenterActivity extends BaseActivity implements
        LoginFragment.LoginNavigation,
        RegisterFragment.RegisterNavigation,
        ForgetPasswordFragment.ForgetPasswordNavigation {

    /**
     * In this table only USER_INFO requires a login; every other section opens without checking.
     */
    private enum UserCenterSection {
        USER_INFO(R.id.menu_user_info, true) {
            @Override
            Fragment createFragment() {
                return new PersonalCenterUserInfoFragment();
            }
        },
        REDEEM_COINS(R.id.menu_redeem_coins, false) {
            @Override
            Fragment createFragment() {
                return new ActivateExperienceCodeFragment();
            }
        },
        BILL_DETAIL(R.id.menu_bill_detail, false) {
            @Override
            Fragment createFragment() {
                return new OrderDetailFragment();
            }
        },
        OPERATION_MANUAL(R.id.menu_operation_manual, false) {
            @Override
            Fragment createFragment() {
                return new OperationManualFragment();
            }
        },
        REAL_NAME(R.id.menu_real_name, false) {
            @Override
            Fragment createFragment() {
                return new RealNameFragment();
            }
        };

        /**
         * This is the layout id of the menu view that selects the section and is highlighted while
         * it is shown.
         */
        private final int menuId;
        private final boolean requiresLogin;

        UserCenterSection(int menuId, boolean requiresLogin) {
            this.menuId = menuId;
            this.requiresLogin = requiresLogin;
        }

        int getMenuId() {
            return menuId;
        }

        boolean requiresLogin() {
            return requiresLogin;
        }

        /**
         * Each constant supplies its own fragment; showSection calls this only on a cache miss.
         */
        abstract Fragment createFragment();
    }

    /**
     * This map holds only the menu views actually found in the layout.
     */
    private final Map<UserCenterSection, View> menuViews = new EnumMap<>(UserCenterSection.class);
    private final Map<UserCenterSection, Fragment> fragmentCache = new EnumMap<>(UserCenterSection.class);
    private View selectedMenuView;
    /**
     * The field starts as USER_INFO before any fragment is shown, and null means an auth fragment
     * is on screen. The cache check in showSection keeps the first call for USER_INFO from being
     * skipped.
     */
    private UserCenterSection currentSection = UserCenterSection.USER_INFO;

    private TextView btn_return;

    @Override
    public void initViews() {
        btn_return = findViewById(R.id.btn_return);
        btn_return.setOnClickListener(v -> finish());

        for (UserCenterSection section : UserCenterSection.values()) {
            View menuView = findViewById(section.getMenuId());
            // A section without a menu view can still be shown through code, but it never gets a
            // highlight.
            if (menuView == null) {
                continue;
            }
            menuView.setOnClickListener(v -> showSection(section));
            menuViews.put(section, menuView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initViews();
        // The login state chooses the initial content: user info when logged in, otherwise the
        // login fragment.
        if (UserManager.isLoggedIn()) {
            showSection(UserCenterSection.USER_INFO);
        } else {
            showLoginFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops the cached fragments and views so that the activity no longer holds
        // references to them after it is destroyed.
        fragmentCache.clear();
        menuViews.clear();
    }

    private void showSection(UserCenterSection section) {
        // The highlight changes before the login check. For the gated USER_INFO section,
        // showLoginFragment then selects the same entry again.
        updateMenuSelection(section);
        if (section.requiresLogin() && !UserManager.isLoggedIn()) {
            showLoginFragment();
            return;
        }
        // The method returns early only when the same section is already shown. On the first call
        // from onCreate, currentSection equals USER_INFO but the cache is empty, so the fragment
        // is still added.
        if (section == currentSection && fragmentCache.containsKey(section)) {
            return;
        }

        Fragment fragment = fragmentCache.get(section);
        if (fragment == null) {
            fragment = section.createFragment();
            fragmentCache.put(section, fragment);
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The enum name serves as the fragment tag, for example "BILL_DETAIL".
        transaction.replace(R.id.content_container, fragment, section.name());
        // commitAllowingStateLoss lets the swap proceed even after the activity state has been
        // saved, at the risk that the swap is not restored.
        transaction.commitAllowingStateLoss();
        currentSection = section;
    }

    private void updateMenuSelection(UserCenterSection section) {
        View menuView = menuViews.get(section);
        if (menuView == null) {
            return;
        }
        // The previous highlight is cleared first, so at most one menu view is selected and
        // activated at a time.
        if (selectedMenuView != null) {
            selectedMenuView.setSelected(false);
            selectedMenuView.setActivated(false);
        }
        menuView.setSelected(true);
        menuView.setActivated(true);
        selectedMenuView = menuView;
    }

    @Override
    public void onLoginCompleted(UserInfo userInfo) {
        UserManager.saveUserInfo(userInfo);
        // The user info is saved first, so the login check in showSection passes. Because
        // currentSection is null while the login fragment is shown, the user info fragment
        // replaces it.
        showSection(UserCenterSection.USER_INFO);
    }

    @Override
    public void showRegisterFragment() {
        updateMenuSelection(UserCenterSection.USER_INFO);
        FragmentManager fragmentManager = getFragmentManager();
        // A fragment still held by the manager under this tag is reused; otherwise a new one is
        // created.
        Fragment register = fragmentManager.findFragmentByTag("personal_center_register");
        if (!(register instanceof RegisterFragment)) {
            register = new RegisterFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_container, register, "personal_center_register");
        transaction.commitAllowingStateLoss();
        // Setting null makes the next showSection call, even for USER_INFO, replace this fragment
        // instead of returning early.
        currentSection = null;
    }

    @Override
    public void showForgetPasswordFragment() {
        updateMenuSelection(UserCenterSection.USER_INFO);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment forget = fragmentManager.findFragmentByTag("personal_center_forget");
        if (!(forget instanceof ForgetPasswordFragment)) {
            forget = new ForgetPasswordFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_container, forget, "personal_center_forget");
        transaction.commitAllowingStateLoss();
        currentSection = null;
    }

    @Override
    public void showLoginFragment() {
        // The login view is shown with the user info menu entry highlighted, as are register and
        // forgot-password.
        updateMenuSelection(UserCenterSection.USER_INFO);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment login = fragmentManager.findFragmentByTag("personal_center_login");
        if (!(login instanceof LoginFragment)) {
            login = new LoginFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_container, login, "personal_center_login");
        transaction.commitAllowingStateLoss();
        currentSection = null;
    }
}
