/*
 * Hosts a WebView that loads the app's home page, gives page scripts a bridge object named
 * "Android" and returns picked images to the page's file inputs. onCreate asks the permission
 * dispatcher to run initWebView once external-storage read access is held, and separately starts
 * an update check. A file-input request stores its callback in mUploadFile or mUploadFiles and
 * opens a picker, and onActivityResult answers and clears whichever one is pending. When the
 * server reports a different version, a dialog offers to download the new package with progress
 * and hand it to the installer.
 */
package com.lornelio.xclife;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.lornelio.xclife.base.BaseActivity;
import com.lornelio.xclife.common.Constants;
import com.lornelio.xclife.entity.JSONObj;
import com.lornelio.xclife.entity.JavaScriptInterface;
import com.lornelio.xclife.net.BaseCallback;
import com.lornelio.xclife.net.BaseHttpRequest;
import com.lornelio.xclife.net.BaseProcessCallback;
import com.lornelio.xclife.utils.FileUtils;
import com.lornelio.xclife.utils.PayUtils;
import com.lornelio.xclife.utils.Utils;
import com.lornelio.xclife.utils.WebViewUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@ContentView(R.layout.activity_main)
@RuntimePermissions
public class MainActivity extends BaseActivity {

    /**
     * Request code given to startActivityForResult by openFileChooserImpl and matched again in
     * onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;// 表单的结果回调
    private final static String HOME_URL = "https://app.example/crowdfunding/index";// 首页
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press on the root page always shows the hint.
     */
    private long exitTime;
    /**
     * Pending callback from the single-file openFileChooser overloads, set before the picker opens
     * and nulled once answered.
     */
    private ValueCallback<Uri> mUploadFile;// 表单的数据信息
    private ValueCallback<Uri[]> mUploadFiles;// 表单的数据信息

    @ViewInject(R.id.wv_home)
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dispatcher either calls initWebView at once or requests the permission and calls it
        // after a grant; if the user denies, no page is ever loaded.
        MainActivityPermissionsDispatcher.initWebViewWithPermissionCheck(this);
        checkVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    public void initWebView() {
        WebViewUtils.init(webView);
        // Every chooser entry point only records its callback and opens the same image picker; the
        // answer arrives later through onActivityResult.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadFile,
                                        String acceptType) {
                mUploadFile = uploadFile;
                openFileChooserImpl();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                mUploadFile = uploadFile;
                openFileChooserImpl();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile,
                                        String acceptType, String capture) {
                mUploadFile = uploadFile;
                openFileChooserImpl();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadFiles = filePathCallback;
                openFileChooserImpl();
                // Returning true tells the WebView that this client will deliver the result
                // through filePathCallback itself.
                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never loads a URL on its own and
                // in-app pages are reloaded with the extra headers. Example: https on the home
                // host stays; http on that host, or any other host, opens in an outside app.
                Uri uri = Uri.parse(url);
                // 只有本应用 https 页面留在带 JS 接口的 WebView 内，其余交给浏览器
                if ("https".equals(uri.getScheme()) && Uri.parse(HOME_URL).getHost().equals(uri.getHost())) {
                    view.loadUrl(url, WebViewUtils.getExtraHeader());
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                return true;
            }


        });
        // Pages loaded here can call this object's exposed methods from JavaScript under the name
        // "Android".
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        webView.loadUrl(HOME_URL, WebViewUtils.getExtraHeader());
        // Publishes this WebView through a static field of PayUtils, which keeps the reference
        // after this call.
        PayUtils.webView = webView;
    }

    // 打开图片选择器
    private void openFileChooserImpl() {
        // Limits the request to openable images and wraps it in a chooser so the user picks which
        // app supplies the file.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only on the root page does a second press within
        // 2000 ms exit. Example: hint at t=10000, a press at 11500 gives 1500 and exits, while a
        // press at 12500 shows the hint again.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                if ((System.currentTimeMillis() - this.exitTime) > 2000) {
                    showToastShort("再按一次退出程序");
                    this.exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // finish only closes the activity; this then ends the whole process.
                    System.exit(0);
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 根据Activity被创建的返回值，作出相应的回应
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK and CANCELED answer the callbacks, and each answered callback is nulled so a
        // later pick cannot reach it twice.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (resultCode == RESULT_OK) {
                if (null != mUploadFile) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null
                            : intent.getData();
                    mUploadFile.onReceiveValue(result);
                    mUploadFile = null;
                }

                if (null != mUploadFiles) {
                    Uri[] results = null;
                    // Uris are first taken from ClipData, but a non-null data string then replaces
                    // them with one Uri. Example: three items and no data string give three Uris;
                    // a single pick with a data string gives one.
                    String result = intent == null ? null : intent.getDataString();
                    ClipData clipData = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent != null)
                        clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (result != null)
                        results = new Uri[]{Uri.parse(result)};
                    // results is still null when neither ClipData nor a data string came back, and
                    // the page receives that as no file.
                    mUploadFiles.onReceiveValue(results);
                    mUploadFiles = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (null != mUploadFile) {
                    mUploadFile.onReceiveValue(null);
                    mUploadFile = null;
                }
                if (null != mUploadFiles) {
                    mUploadFiles.onReceiveValue(null);
                    mUploadFiles = null;
                }

            }
        }

    }

    /**
     * Sends the installed version name to the update endpoint. A server version that differs in
     * either direction opens the update dialog, a non-OK code shows the server's msg, and a
     * request error shows the exception text.
     */
    private void checkVersion() {
        try {
            final String version = Utils.version(this);
            BaseHttpRequest.checkUpdate(version, new BaseCallback<JSONObj>() {
                @Override
                public void onSuccess(JSONObj result) {
                    super.onSuccess(result);
                    // On success, content must carry version, appPath and forceUpdate.
                    if (result.getInteger("code") == Constants.RES_CODE_OK) {
                        JSONObject content = result.getJSONObject("content");
                        String newVersion = content.getString("version");
                        if (!version.equals(newVersion)) {
                            doUpdate(content.getString("appPath"), content.getString("forceUpdate"));
                        }
                    } else {
                        showToastShort(result.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    showToastShort(ex.toString());
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A force value of "1" makes the dialog non-cancelable with no cancel button; any other value,
     * null included, allows cancelling. Confirming turns the same dialog into a progress view and
     * downloads into the disk cache directory.
     */
    private void doUpdate(final String url, String force) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        if ("1".equals(force)) {
            sweetAlertDialog.setCancelable(false);
        } else {
            sweetAlertDialog.setCancelable(true);
            sweetAlertDialog.showCancelButton(true).setCancelText("取消");
        }
        sweetAlertDialog.setTitleText("发现新版本")
                .setContentText("检测到有新版本可以使用!")
                .setConfirmText("更新").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog sDialog) {
                final String path = FileUtils.getDiskCacheDir(MainActivity.this) + "/" + FileUtils.apkName();
                sDialog.setTitleText("").setContentText("正在更新...").changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                // Stopping the spinner lets the bar show the fraction set in onLoading.
                sDialog.getProgressHelper().stopSpinning();
                BaseHttpRequest.download(url, path, new BaseProcessCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        super.onSuccess(result);
                        sDialog.getProgressHelper().setInstantProgress(1f);
                        FileUtils.installApk(result, MainActivity.this);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        showToastShort(ex.toString());
                        // The error text replaces the dialog body while the dialog stays in
                        // progress mode.
                        sDialog.setContentText(ex.toString());
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        super.onLoading(total, current, isDownloading);
                        // Progress is the fraction of bytes received; for example, 512 of 2048
                        // gives 0.25.
                        sDialog.getProgressHelper().setProgress((float) current / total);
                    }
                });
            }
        }).show();

    }
}
