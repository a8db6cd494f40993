/*
 * Keeps app-wide state in static fields: the context, the preferences file, a ticket, the push
 * registration id and the latest push message. Only the ticket is persisted: it is read when
 * preferences are attached and written on each setTicket, so setLocalPreferences must run first.
 * The other values live only in memory.
 */
package com.lornelio.xclife.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mipush.sdk.MiPushMessage;

public class Runtimes {
    private static String ticket = "";

    private static Context appContext = null;

    private static SharedPreferences localPreferences;

    private static String MIPushRegId = "";

    private static MiPushMessage miPushMessage = null;

    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String ticket) {
        Runtimes.ticket = ticket;
        // apply writes in the background, so the new ticket is visible in memory at once and on
        // disk shortly after.
        localPreferences.edit().putString("ticket",ticket).apply();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        Runtimes.appContext = appContext;
    }

    public static SharedPreferences getLocalPreferences() {
        return localPreferences;
    }

    public static void setLocalPreferences(SharedPreferences localPreferences) {
        Runtimes.localPreferences = localPreferences;
        ticket = localPreferences.getString("ticket","");
    }

    public static String getMIPushRegId() {
        return MIPushRegId;
    }

    public static void setMIPushRegId(String MIPushRegId) {
        Runtimes.MIPushRegId = MIPushRegId;
    }

    public static MiPushMessage getMiPushMessage() {
        return miPushMessage;
    }

    public static void setMiPushMessage(MiPushMessage miPushMessage) {
        Runtimes.miPushMessage = miPushMessage;
    }
}
