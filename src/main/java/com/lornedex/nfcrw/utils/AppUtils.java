/*
 * Reads the app's own label and version name through the package manager, for display.
 */
package com.lornedex.nfcrw.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 应用名称（清单里的 label）
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return context.getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * 版本名称（清单里的 versionName），取不到时为 null
     */
    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package; the catch exists because getPackageInfo declares
            // the checked exception, and the caller then receives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
