/*
 * Gates MainActivity.initWebView behind READ_EXTERNAL_STORAGE: the check runs it at once when the
 * permission is held and otherwise requests it under code 0. The activity forwards the answer back
 * here, and initWebView runs only if verifyPermissions accepts the grant results; denials and
 * other request codes do nothing.
 */
package com.lornelio.xclife;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {

  private final static int REQUEST_INITWEBVIEW = 0;

  private final static String[] PERMISSION_INITWEBVIEW = new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE};

  private MainActivityPermissionsDispatcher() {
  }

  static void initWebViewWithPermissionCheck(@NonNull MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITWEBVIEW)) {
      target.initWebView();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITWEBVIEW, REQUEST_INITWEBVIEW);
    }
  }

  static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode,
                                         @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITWEBVIEW:
        if(PermissionUtils.verifyPermissions(grantResults)) {
          target.initWebView();
        }
        break;
      default:
        break;
    }
  }
}
