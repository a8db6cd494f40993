package com.lornelio.xclife.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class MiPushMessageActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startFromMIPush();
    }

    public void startFromMIPush() {
    }
}
