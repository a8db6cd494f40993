/*
 * Reads this app's versionName from the package manager; a failed package lookup surfaces as
 * NameNotFoundException to the caller.
 */
package com.lornelio.xclife.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * 当前版本名称
     */
    public static String version(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
