/*
 * Helpers for app files: choosing a cache directory, the fixed APK file name, and handing a
 * downloaded APK to the system installer.
 */
package com.lornelio.xclife.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * 缓存目录：有外部存储时用外部缓存目录
     */
    public static String getDiskCacheDir(Context context) {
        // Only a mounted external storage counts; any other state falls back to the internal cache
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }

    public static String apkName() {
        return "xclife.apk";
    }

    public static void installApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type is what routes this VIEW intent to the installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when context is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
