/*
 * Stand-in for the MiPush SDK's client (the SDK is not served). A plain push service on this device:
 * it keeps the app's registration and alias, and assigns the registration id that getRegId gives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {

    private static String regId;
    private static String alias;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = UUID.nameUUIDFromBytes((context.getPackageName() + appId + appKey).getBytes()).toString();
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
