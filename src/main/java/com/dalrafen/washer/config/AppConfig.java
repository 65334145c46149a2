/*
 * Holds app-wide settings in one private SharedPreferences file and lays out the app's working
 * folders under the storage root that FileUtil reports. getInstance creates a single lazily built
 * instance. Its constructor opens the preference file and then runs init, so the path fields are
 * filled before any caller gets the object. Each setter opens an Editor, writes one key and
 * returns the result of the synchronous commit. Each getter reads the same key with a fixed
 * fallback. The stored MQTT topic also decides the head image path, and clear wipes every key in
 * this file at once.
 */
package com.dalrafen.washer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.util.FileUtil;

import java.io.File;

/**
 * 配置管理类，内部使用SharePreferences存储数据
 */
public class AppConfig {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance, with sharedPrefs and the path fields set, rather than a partly
     * initialized one.
     */
    private static volatile AppConfig _AppConfig;
    public static final String SHARED_USER_LOGIN_TYPE = "SHARED_USER_LOGIN_TYPE";

    /**
     * The two login type codes kept as an int under SHARED_USER_LOGIN_TYPE; getLoginType returns
     * -1 when neither has been stored.
     */
    public static final int SHARED_USER_LOGIN_VALUE_QQ = 1;
    public static final int SHARED_USER_LOGIN_VALUE_WECHAT = 2;

    /**
     * Opened once in the constructor; every accessor in this class reads or writes through this
     * one file.
     */
    private SharedPreferences sharedPrefs;

    private static final String SHARED_USER_TOKEN = "SHARED_USER_TOKEN";

    private static final String SHARED_USER_TOKEN_EXPIRE = "SHARED_USER_TOKEN_EXPIRE"; //登录过期时间
    private static final String SHARED_USER_LOGIN_STATUS = "SHARED_USER_LOGIN_STATUS"; //登录状态

    /**
     * The JSON kept under this key is also read by UserConfig's constructor, which takes a user
     * open id from it to name its own preference file, so changing this content changes which
     * per-user file is used.
     */
    private static final String SHARE_USER_LOGIN_USERINFO = "SHARE_USER_LOGIN_USERINFO"; //用户信息:JSON格式
    private static final String SHARED_USER_OPENAPI_INFO = "SHARED_USER_OPENAPI_INFO"; //用户信息:JSON格式
    public static final String SHARED_USER_HEADURL = "sp_user_headurl";
    public static final String SHARED_USER_NAME = "sp_user_name";
    public static final String SHARED_USER_SEX = "sp_user_sex";
    public static final String IS_LOFIN_FIRST = "IS_LOFIN_FIRST";
    public static final String SHARED_NORMAL_EXIT = "sp_is_normal_exit";

    public static final String HOST_NAME = "HOSTNAME";
    public static final String HOST_PORT = "HOSTPORT";
    public static final String CLIENT_ID = "CLIENTID";
    public static final String MQTT_USERNAME = "MQTTUSERNAME";
    public static final String MQTT_PASSWORD = "MQTTPASSWORD";
    public static final String MQTT_TOPIC = "MQTTTOPIC";
    public static final String LOCATION_LAT = "LAT";
    public static final String LOCATION_LNG = "LNG";
    public String USER_HEAD_SIZE = "USER_HEAD_SIZE"; //用户头像大小

    /**
     * Set only by init; the public path fields below are derived from it and are filled before
     * getInstance hands out the object.
     */
    private String BASEDIR;
    private String userHeadPath;
    public String APP_DIR;
    public String DOWNLOAD;
    public String DOWNLOAD_APK;
    public String CRASH;
    public String CACHE;
    public String CACHE_WEB;
    public String CACHE_WEB_DATABASE;
    public String CACHE_WEB_LOCALTION;


    private AppConfig() {
        // Uses the process-wide application object, so Application.getInstance must already return
        // a live instance when AppConfig is first requested.
        sharedPrefs = Application.getInstance().getSharedPreferences("sp_washer", Context.MODE_PRIVATE);
        // Runs after sharedPrefs is assigned, and getInstance publishes the object only once the
        // constructor returns, so callers always see the folders already prepared.
        init();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static AppConfig getInstance() {
        if (_AppConfig == null) {
            synchronized (AppConfig.class) {
                if (_AppConfig == null) {
                    _AppConfig = new AppConfig();
                }
            }
        }
        return _AppConfig;
    }

    /**
     * Builds each path by appending a name and File.separator to its parent and passes it to
     * FileUtil.initDirctory right away, in parent-before-child order.
     */
    private void init() {
        // For a root of /storage/x, BASEDIR becomes /storage/x/56iq and APP_DIR becomes
        // /storage/x/56iq/Washer.
        BASEDIR = FileUtil.getRootPath().getAbsolutePath() + File.separator + "56iq";
        FileUtil.initDirctory(BASEDIR);
        APP_DIR = BASEDIR + File.separator + "Washer";
        FileUtil.initDirctory(APP_DIR);
        DOWNLOAD = APP_DIR + File.separator + "DownLoad";
        FileUtil.initDirctory(DOWNLOAD);
        DOWNLOAD_APK = DOWNLOAD + File.separator + "APK";
        FileUtil.initDirctory(DOWNLOAD_APK);
        // The Other and Image folders are not kept as fields; their paths are built only to hand
        // to delFolder, so their contents are removed each time the singleton is created, once per
        // process.
        String DOWNLOAD_OTHER = DOWNLOAD + File.separator + "Other";
        FileUtil.delFolder(DOWNLOAD_OTHER);//删除下载的其他文件
        String IMAGE = APP_DIR + File.separator + "Image";
        FileUtil.delFolder(IMAGE); //删除目录所有文件

        CRASH = APP_DIR + File.separator + "Crash";
        FileUtil.initDirctory(CRASH);



        // The three cache folders are siblings under CACHE, not nested inside WebView; for
        // example, CACHE_WEB_DATABASE ends in /Washer/Cache/Database.
        CACHE = APP_DIR + File.separator + "Cache";
        FileUtil.initDirctory(CACHE);
        CACHE_WEB = CACHE + File.separator + "WebView";
        FileUtil.initDirctory(CACHE_WEB);
        CACHE_WEB_DATABASE = CACHE + File.separator + "Database";
        FileUtil.initDirctory(CACHE_WEB_DATABASE);
        CACHE_WEB_LOCALTION = CACHE + File.separator + "Location";
        FileUtil.initDirctory(CACHE_WEB_LOCALTION);

    }

    /**
     * commit writes synchronously and returns whether the write reached storage, so a caller on
     * the main thread waits for the disk write; the other setters here follow the same pattern.
     */
    public boolean setLoginTokenOwer(String token) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_USER_TOKEN, token);
        return editor.commit();
    }

    public boolean setIsLoginFirst(boolean isloginfirst) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(IS_LOFIN_FIRST, isloginfirst);
        return editor.commit();
    }

    /**
     * Defaults to true, so a fresh install or a cleared file reports a first login until false has
     * been stored.
     */
    public boolean getIsLoginFirst() {
        return sharedPrefs.getBoolean(IS_LOFIN_FIRST, true);
    }


    public String getLoginTokenOwer() {
        return sharedPrefs.getString(SHARED_USER_TOKEN, "");
    }


    public boolean setLoginType(int type) {
        Editor editor = sharedPrefs.edit();
        editor.putInt(SHARED_USER_LOGIN_TYPE, type);
        return editor.commit();
    }

    public int getLoginType() {
        return sharedPrefs.getInt(SHARED_USER_LOGIN_TYPE, -1);
    }


    /**
     * Removes every key in the sp_washer file, including host, MQTT, location, crash path and
     * payment flag, not only the login data; UserConfig's per-user file and the Wi-Fi file are
     * left untouched.
     */
    public boolean clear() {
        Editor editor = sharedPrefs.edit();
        editor.clear();
        return editor.commit();
    }

    public boolean setUserOpenInfo(String jsonString) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_USER_OPENAPI_INFO, jsonString);
        return editor.commit();
    }

    /**
     * Reads the key written by setUserOpenInfo, not SHARE_USER_LOGIN_USERINFO, and falls back to
     * the text [] when nothing is stored.
     */
    public String getUserInfo() {
        return sharedPrefs.getString(SHARED_USER_OPENAPI_INFO, "[]");
    }

    public boolean setUserHeadUrl(String url) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_USER_HEADURL, url);
        return editor.commit();
    }

    public String getUserHeadUrl() {
        return sharedPrefs.getString(SHARED_USER_HEADURL, "");
    }

    public boolean setUserName(String name) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_USER_NAME, name);
        return editor.commit();
    }

    public String getUserName() {
        return sharedPrefs.getString(SHARED_USER_NAME, "");
    }

    public boolean setUserSex(String sex) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_USER_SEX, sex);
        return editor.commit();
    }

    public String getUserSex() {
        // Unlike the other string getters, the fallback is the non-empty text 未知, so an isEmpty
        // check does not detect a missing value.
        return sharedPrefs.getString(SHARED_USER_SEX, "未知");
    }


    public boolean setLoginInfoOpenApi(String json) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARE_USER_LOGIN_USERINFO, json);
        return editor.commit();
    }

    /**
     * If this text cannot be parsed into a user object, UserConfig's constructor swallows the
     * failure and leaves its preferences unset.
     */
    public String getLoginInfoOpenApi() {
        return sharedPrefs.getString(SHARE_USER_LOGIN_USERINFO, "");
    }


    /**
     * The expiry is stored exactly as the caller passes it, with no parsing or format check.
     */
    public boolean setLoginExpireOwer(String time) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARED_USER_TOKEN_EXPIRE, time);
        return editor.commit();
    }

    public String getLoginExpireOwer() {
        return sharedPrefs.getString(SHARED_USER_TOKEN_EXPIRE, "");
    }


    public boolean setLoginStatus(boolean bool) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(SHARED_USER_LOGIN_STATUS, bool);
        return editor.commit();
    }

    public boolean getLoginStatus() {
        return sharedPrefs.getBoolean(SHARED_USER_LOGIN_STATUS, false);
    }

    public boolean setHostName(String hostname) {
        Editor editor = sharedPrefs.edit();
        editor.putString(HOST_NAME, hostname);
        return editor.commit();
    }

    public String getHostName() {
        return sharedPrefs.getString(HOST_NAME, "");
    }


    /**
     * The port is kept as text, so a caller converting it to a number must handle the empty
     * default.
     */
    public boolean setHostPort(String port) {
        Editor editor = sharedPrefs.edit();
        editor.putString(HOST_PORT, port);
        return editor.commit();
    }

    public String getHostPort() {
        return sharedPrefs.getString(HOST_PORT, "");
    }

    public boolean setCliendId(String id) {
        Editor editor = sharedPrefs.edit();
        editor.putString(CLIENT_ID, id);
        return editor.commit();
    }

    public String getClientId() {
        return sharedPrefs.getString(CLIENT_ID, "");
    }

    public boolean setMQTTUsername(String username) {
        Editor editor = sharedPrefs.edit();
        editor.putString(MQTT_USERNAME, username);
        return editor.commit();
    }

    public String getMQTTUsername() {
        return sharedPrefs.getString(MQTT_USERNAME, "");
    }

    /**
     * Unlike most setters, it returns nothing and ignores the commit result. It logs the path
     * before writing and uses the literal key CrashLogPath, which has no constant.
     */
    public void setCrashFilePath(String fileName) {
        Log.i("保存异常信息：" + fileName );
        Editor editor = sharedPrefs.edit();
        editor.putString("CrashLogPath", fileName);
        editor.commit();
    }

    public String getCrashFilePath() {
        return sharedPrefs.getString("CrashLogPath", "");
    }

    public boolean setMQTTPassword(String password) {
        Editor editor = sharedPrefs.edit();
        editor.putString(MQTT_PASSWORD, password);
        return editor.commit();
    }

    public String getMQTTPassword() {
        return sharedPrefs.getString(MQTT_PASSWORD, "");
    }

    public boolean saveUserHeadSize(int size) {
        Editor editor = sharedPrefs.edit();
        editor.putInt(USER_HEAD_SIZE, size);
        return editor.commit();
    }

    public int getUserHeadSize() {
        return sharedPrefs.getInt(USER_HEAD_SIZE, 0);
    }

    public boolean setMQTTTopic(String topic) {
        Editor editor = sharedPrefs.edit();
        editor.putString(MQTT_TOPIC, topic);
        return editor.commit();
    }

    public String getMQTTTopic() {
        return sharedPrefs.getString(MQTT_TOPIC, "");
    }


    public boolean setNormalExit(boolean tf) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(SHARED_NORMAL_EXIT, tf);
        return editor.commit();
    }

    /**
     * Defaults to false, so a run that never stored true reads as not having exited normally.
     */
    public boolean getNormalExit() {
        return sharedPrefs.getBoolean(SHARED_NORMAL_EXIT, false);
    }

    /**
     * Takes the last path segment of the stored MQTT topic, keeping its leading slash. For the
     * topic a/b/c1, sub is 3 and the result is the cache directory followed by /c1.jpg. With no
     * slash, including the empty default, lastIndexOf gives -1 and the method returns an empty
     * string.
     */
    public String getUserHeadPath(Context context) {
        String topic = getMQTTTopic();
        final int sub = topic.lastIndexOf("/");
        if (sub < 0)
            return "";
        else
            return context.getCacheDir() + topic.substring(sub) + ".jpg";

    }


    /**
     * SharedPreferences has no double type, so the value is narrowed to float and loses precision
     * beyond about seven significant digits; 30.123456789 reads back as roughly 30.123457.
     */
    public boolean setLocationLat(double lat) {
        Editor editor = sharedPrefs.edit();
        editor.putFloat(LOCATION_LAT, (float) lat);
        return editor.commit();
    }

    public float getLocationLat() {
        // Returns 28 when no latitude is stored; the longitude default below is 120.
        return sharedPrefs.getFloat(LOCATION_LAT, 28);
    }

    /**
     * Narrowed to float in the same way as the latitude.
     */
    public boolean setLocationLng(double lng) {
        Editor editor = sharedPrefs.edit();
        editor.putFloat(LOCATION_LNG, (float) lng);
        return editor.commit();
    }

    public float getLocationLng() {
        return sharedPrefs.getFloat(LOCATION_LNG, 120);
    }

    /**
     * Stored under the literal key isok; getIsPAYok reports true until false is written or the
     * file is cleared.
     */
    public boolean setIsPAYok(boolean isok) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("isok", isok);
        return editor.commit();
    }

    public boolean getIsPAYok() {
        return sharedPrefs.getBoolean("isok", true);
    }


}
