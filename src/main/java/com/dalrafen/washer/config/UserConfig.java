/*
 * Holds per-user settings in a preference file named after the user open id, which is parsed from
 * the login JSON that AppConfig stores. The constructor catches every error, so without a usable
 * login JSON the instance has no preferences. Every accessor goes through those preferences, so
 * they need a stored login first. Besides the named keys, the generic boolean and string accessors
 * let callers keep their own keys in the same file.
 */
package com.dalrafen.washer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.dalrafen.washer.util.JsonUtil;

public class UserConfig {
    /**
     * 用于管理用户个人信息
     */
    private static UserConfig _UserConfig;

    public static final String SHARED_REMENBER_WIFI = "SHARED_REMENBER_WIFI";
    private final String SHARED_MAC_LIST = "SHARED_MAC_LIST";

    public static final String SHARED_NOTIFY_PREFERENCES = "sp_enable_notify"; //通知提醒:默认开启true
    public static final String SHARED_VIBRATE_PREFERENCES = "sp_enable_vibrate"; //震动提醒:默认开启true
    public static final String SHARED_NOTIFY_VOICE = "SHARED_NOTIFY_VOICE"; //声音提醒
    public static final String SHARED_PAY_STATUS = "sp_pay_status"; //支付状态
    public static final String SHARED_PAY_DEAL_URL = "sp_pay_deal_url";
    public static final String SHARED_SERVICE_NOTIFY = "SHARED_SERVICE_NOTIFY"; //服务消息提醒



    private static final String SHARED_DEVICE_INFO = "SHARED_DEVICE_INFO"; //设备信息: JSON字符串
    private final String LAST_ORDER_NUM_KEY = "LAST_ORDER_NUM";
    private SharedPreferences sharedPrefs;


    private UserConfig() {
        try {
            // Reading through AppConfig also creates that singleton and runs its folder setup if
            // this has not happened yet.
            String userJson = AppConfig.getInstance().getLoginInfoOpenApi();
            OpenUserInfo userInfo = JsonUtil.parseJson(userJson, OpenUserInfo.class);
            // Each open id gets its own file, so a different logged-in user sees a separate data
            // set. If parsing yields no object, getUserOpenId throws and the catch below leaves
            // sharedPrefs null.
            sharedPrefs = Application.getInstance().getSharedPreferences(userInfo.getUserOpenId(), Context.MODE_PRIVATE);
        } catch (Throwable e) {
        }
    }


    /**
     * The instance is kept for the whole process once it has found its file, which stays in use
     * even if the stored login info changes afterwards. Until then each call tries again.
     */
    public static UserConfig getInstance() {
        if (_UserConfig == null || _UserConfig.sharedPrefs == null) {
            _UserConfig = new UserConfig();
        }
        return _UserConfig;
    }

    public boolean setBoolean(String key, boolean bool) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, bool);
        return editor.commit();
    }

    /**
     * The caller supplies the default here, whereas getString always falls back to an empty
     * string.
     */
    public boolean getBoolean(String key, boolean defaultB) {
        return sharedPrefs.getBoolean(key, defaultB);
    }

    public boolean setString(String key, String value) {
        Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public String getString(String key) {
        return sharedPrefs.getString(key, "");
    }

    /**
     * Takes the list as JSON array text; when nothing is stored, getMacList returns the array
     * literal [] rather than an empty string.
     */
    public boolean setMacList(String jsonArray) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_MAC_LIST, jsonArray);
        return editor.commit();
    }

    public String getMacList() {
        return sharedPrefs.getString(SHARED_MAC_LIST, "[]");
    }

    /**
     * The order number is kept as plain text with no format check; getLastOrderNum returns an
     * empty string until one is stored.
     */
    public boolean setLastOrderNum(String lastOrderNum) {
        Editor editor = sharedPrefs.edit();
        editor.putString(LAST_ORDER_NUM_KEY, lastOrderNum);
        return editor.commit();
    }

    public String getLastOrderNum() {
        return sharedPrefs.getString(LAST_ORDER_NUM_KEY, "");
    }

    public boolean setDeviceInfo(String jsonString) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_DEVICE_INFO, jsonString);
        return editor.commit();
    }

    public String getDeviceInfo() {
        return sharedPrefs.getString(SHARED_DEVICE_INFO, "");
    }

    /**
     * Clears only this user's file. AppConfig's login JSON, which names this file, stays intact,
     * so the cached instance keeps using the now-empty file.
     */
    public boolean clear() {
        Editor editor = sharedPrefs.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Returns nothing and discards the commit result, unlike the setters above.
     */
    public void setEnableNotify(boolean tf) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(SHARED_NOTIFY_PREFERENCES, tf);
        editor.commit();
    }

    public boolean getEnableNotify() {
        return sharedPrefs.getBoolean(SHARED_NOTIFY_PREFERENCES, true);
    }

    public void setEnableVibrate(boolean tf) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(SHARED_VIBRATE_PREFERENCES, tf);
        editor.commit();
    }

    public boolean getEnableVibrate() {
        return sharedPrefs.getBoolean(SHARED_VIBRATE_PREFERENCES, true);
    }
}
