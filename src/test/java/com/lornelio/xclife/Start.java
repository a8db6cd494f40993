/*
 * Runs one scripted session and prints what it shows. MainActivity is built from the package's
 * launcher intent, then storage permission is granted and the grant result delivered. The main
 * looper is polled until a dialog or toast appears or about 3 seconds pass. The printout gives the
 * requested permission, the page URL and headers, any SweetAlertDialog's texts and buttons, and
 * the latest toast.
 */
package com.lornelio.xclife;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import apiserver.ApiServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, with Robolectric as its host: the stand-in API server, then the app's
 * launcher activity. -Dapi.version, -Dapi.force and -Dapi.apk give the server's latest release. Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Defaults are version 2.0 and force 0, so an update dialog with a cancel button is
        // expected unless overridden; without api.apk the file served is target/resources.ap_.
        ApiServer.start(System.getProperty("api.version", "2.0"), System.getProperty("api.force", "0"),
                new File(System.getProperty("api.apk", "target/resources.ap_")));
        // The launcher intent comes from the package manager, so the activity starts with the
        // intent a home screen would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // No permission is granted at build time, so the activity has asked; index 0 is the first
        // permission it asked for.
        System.out.println("asks for: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Up to 300 rounds of 10 ms; polling stops at the first dialog or toast, so a later one is
        // not waited for.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        android.webkit.WebView page = (android.webkit.WebView) activity.webView.getView();
        System.out.println("page: " + shadowOf(page).getLastLoadedUrl() + " " + shadowOf(page).getLastAdditionalHttpHeaders());
        if (ShadowDialog.getLatestDialog() instanceof SweetAlertDialog) {
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            // The cancel text is printed only when the cancel button shows, which is when force is
            // not 1.
            System.out.println("dialog: " + dialog.getTitleText() + " / " + dialog.getContentText()
                    + " [" + dialog.getConfirmText() + (dialog.isShowCancelButton() ? " | " + dialog.getCancelText() : "") + "]");
        }
        // Prints null when no toast appeared.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
