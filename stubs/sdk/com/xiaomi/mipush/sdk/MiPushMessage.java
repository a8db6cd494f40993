/*
 * Stand-in for the MiPush SDK's message (the SDK is not served): what a push notification carries
 * to the activity it opens, as the extra KEY of that activity's intent.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    public static final String KEY = "mipush_message";

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }
}
