package com.lordalix.hinotes;

import android.app.Application;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.lordalix.hinotes.been.UserInfo;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.DeviceManager;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.icloud.DriveItf;
import com.lordalix.hinotes.util.icloud.GoogleDrive;
import com.lordalix.hinotes.util.icloud.HuaweiIcloudUtil;
import com.lordalix.hinotes.util.icloud.baidu.BaiduIcloudUtil;

/**
 * The app's single Application. It holds the database, the known pens and the chosen cloud drive,
 * and keeps the login data (token, cookie, user) in the preferences.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    DatabaseUtil databaseUtil;
    DeviceManager deviceManager;
    /**
     * Null while no cloud drive is chosen.
     */
    DriveItf drive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        databaseUtil = new DatabaseUtil(this);
        deviceManager = new DeviceManager();
        initDrive();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public DatabaseUtil getDatabaseUtil() {
        return databaseUtil;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public DriveItf getDrive() {
        return drive;
    }

    /**
     * Builds the drive named by SPKey.DRIVE_NAME ("google", "huawei" or "baidu"); any other value
     * leaves no drive.
     */
    public void initDrive() {
        switch (SPUtil.getString(SPKey.DRIVE_NAME, "")) {
            case "google":
                drive = new GoogleDrive();
                break;
            case "huawei":
                drive = new HuaweiIcloudUtil();
                break;
            case "baidu":
                drive = new BaiduIcloudUtil();
                break;
            default:
                drive = null;
                break;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (databaseUtil != null) {
            databaseUtil.close();
        }
    }

    /**
     * Worked out from the current configuration each time, so a change of screen size is seen.
     */
    public static boolean isPad() {
        Resources resources = instance != null ? instance.getResources() : Resources.getSystem();
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * "" when logged out, never null.
     */
    public static String getToken() {
        return SPUtil.getString(SPKey.TOKEN, "");
    }

    public static void setTOKEN(String token) {
        SPUtil.putString(SPKey.TOKEN, token == null ? "" : token);
    }

    /**
     * "" when logged out, never null.
     */
    public static String getCookie() {
        return SPUtil.getString(SPKey.COOKIE, "");
    }

    public static void setCOOKIE(String cookie) {
        SPUtil.putString(SPKey.COOKIE, cookie == null ? "" : cookie);
    }

    /**
     * The logged-in user, or null when logged out.
     */
    public static UserInfo getUSERINFO() {
        String json = SPUtil.getString(SPKey.USER_INFO, "");
        return json.equals("") ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public static void setUSERINFO(UserInfo userInfo) {
        SPUtil.putString(SPKey.USER_INFO, userInfo == null ? "" : new Gson().toJson(userInfo));
    }

    public static void clearLogCache() {
        setUSERINFO(null);
        setTOKEN("");
        setCOOKIE("");
    }
}
