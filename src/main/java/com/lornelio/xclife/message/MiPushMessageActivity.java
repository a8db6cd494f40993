/*
 * Trampoline activity for Mi Push notification taps: stores the pushed message in Runtimes, then
 * opens MainActivity.
 */
package com.lornelio.xclife.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lornelio.xclife.MainActivity;
import com.lornelio.xclife.common.Runtimes;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MiPushMessageActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startFromMIPush();
    }

    public void startFromMIPush() {
        // Stored before MainActivity starts; an intent without this extra stores null.
        Runtimes.setMiPushMessage((MiPushMessage) getIntent().getSerializableExtra(MiPushMessage.KEY));
        startActivity(new Intent(this, MainActivity.class));
    }
}
