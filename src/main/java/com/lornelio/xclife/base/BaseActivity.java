/*
 * Common base for activities: onCreate runs the framework setup and then passes the new activity
 * to x.view().inject, and showToastShort shows msg as a short toast tied to this activity.
 */
package com.lornelio.xclife.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import org.xutils.x;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    public void showToastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
