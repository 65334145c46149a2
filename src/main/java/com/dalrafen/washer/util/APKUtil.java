/*
 * Reads this app's own version code and name from the package manager, and launches the system
 * installer on a downloaded package file.
 */
package com.dalrafen.washer.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalrafen.washer.Application;

public class APKUtil {

    /**
     * Flags 0 asks for no extra package details, only the basic fields read below.
     */
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Application app = Application.getInstance();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
    }

    public static int getMYVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup yields 0 here and an empty name below, instead of an exception.
            return 0;
        }
    }

    public static String getMYVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Opens the system installer on the downloaded package. */
    public static void installApkByPath(String path) {
        Intent intent = FileUtil.getFileIntent(path, "application/vnd.android.package-archive");
        // FileUtil adds FLAG_ACTIVITY_NEW_TASK, which starting an activity from the application
        // context needs.
        Application.getInstance().startActivity(intent);
    }
}
