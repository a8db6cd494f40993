/*
 * Sets up process-wide services at application start: xUtils first, then Runtimes, the QbSdk
 * environment, logging and push registration, in that order. Runtimes is filled before push setup
 * writes the registration id into it, and push setup runs only in the main process.
 */
package com.lornelio.xclife.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.lornelio.xclife.common.Constants;
import com.lornelio.xclife.common.Runtimes;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        init();
    }

    //初始化
    private void init() {
        initRuntime();
        initTBS();
        initLog();
        initMIPush();
    }

    private void initLog() {
        LogUtil.customTagPrefix = "----- appdev -----";
        // The debug switch follows the FLAG_DEBUGGABLE bit of the installed app, so release builds
        // run with it off.
        x.Ext.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void initRuntime() {
        Runtimes.setAppContext(getApplicationContext());
        // Preferences are attached before the ticket is read, because setLocalPreferences loads
        // the stored ticket and setTicket writes through them.
        Runtimes.setLocalPreferences(getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE));
        // On first run nothing is stored, so a default ticket is saved and persists from then on.
        if (Runtimes.getTicket().isEmpty()) {
            Runtimes.setTicket("YOUR_TICKET");
        }
    }

    private void initTBS() {
        QbSdk.initX5Environment(getApplicationContext(), null);
    }

    public void initMIPush() {
        //只在主进程初始化工程
        if (shouldInit()) {
            MiPushClient.registerPush(this, Constants.MIPUSH_APP_ID, Constants.MIPUSH_APP_KEY);
            MiPushClient.setAlias(this, "android", null);
            Runtimes.setMIPushRegId(MiPushClient.getRegId(this));
        }
    }


    /**
     * Returns true only when a running process has this pid and a name equal to the package name,
     * which marks the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
