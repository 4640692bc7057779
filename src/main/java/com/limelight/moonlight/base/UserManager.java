/*
 * Keeps the account in a static field and mirrors it as JSON in a private preferences file. init
 * loads both, saveUserInfo and logout change both, and the getters read only the in-memory copy.
 */
package com.limelight.moonlight.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.limelight.moonlight.model.entity.UserInfo;

/**
 * Keeps the logged-in account in the app's preferences, so a login lasts across restarts.
 */
public class UserManager {
    private static final String PREFS_NAME = "user_manager";
    private static final String KEY_USER_INFO = "user_info";

    private static SharedPreferences preferences;
    private static UserInfo userInfo;

    /**
     * Loads the stored account; every screen calls it when it is created.
     */
    public static void init(Context context) {
        // The application context keeps the preferences handle valid after the calling screen is
        // gone.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_USER_INFO, null);
        // No stored entry means nobody is logged in.
        userInfo = json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    public static boolean isLoggedIn() {
        // An account without a userId counts as logged out.
        return userInfo != null && userInfo.getUserId() != null;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * init must have run first, because preferences is null until then; apply writes the file in
     * the background.
     */
    public static void saveUserInfo(UserInfo info) {
        userInfo = info;
        preferences.edit().putString(KEY_USER_INFO, JSON.toJSONString(info)).apply();
    }

    public static void logout() {
        userInfo = null;
        preferences.edit().remove(KEY_USER_INFO).apply();
    }

    public static String getToken() {
        return userInfo == null ? null : userInfo.getToken();
    }
}
