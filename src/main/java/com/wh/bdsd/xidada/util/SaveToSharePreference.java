/*
 * Keeps the login account and password as strings in the private "user_info" preferences. Reads
 * return an empty string for a missing key, and logout removes only those two keys.
 */
package com.wh.bdsd.xidada.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录的账号和密码
 */
public class SaveToSharePreference {

    private static final String NAME = "user_info";

    public void saveAccount(Context context, String account, String password) {
        // commit writes at once on the calling thread.
        getPreferences(context).edit().putString("account", account)
                .putString("password", password).commit();
    }

    public String getValueByString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * 注销：清除保存的账号和密码
     */
    public void logOutAccount(Context context) {
        getPreferences(context).edit().remove("account").remove("password").commit();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
