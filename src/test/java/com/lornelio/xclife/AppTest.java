/*
 * Robolectric tests that drive the app end to end against ApiServer. Each launch starts the server
 * with a given latest version, force flag and temporary APK, optionally grants storage permission,
 * and then builds MainActivity. The helpers read the platform WebView through its shadow. They
 * also poll the main looper, because HTTP replies are produced off the main thread. Tests cover
 * start-up state, permission-gated loading and link routing, the file chooser, the back key, the
 * JavaScript bridge, payment, update dialogs, push messages and the request shape of the net
 * layer. tearDown stops whatever server a test started.
 */
package com.lornelio.xclife;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import apiserver.ApiServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lianlian.pay.PayClient;
import com.lornelio.xclife.base.BaseApplication;
import com.lornelio.xclife.common.Runtimes;
import com.lornelio.xclife.entity.JSONObj;
import com.lornelio.xclife.entity.JavaScriptInterface;
import com.lornelio.xclife.entity.ResEnv;
import com.lornelio.xclife.message.MiPushMessageActivity;
import com.lornelio.xclife.net.BaseCallback;
import com.lornelio.xclife.net.BaseHttpRequestUtils;
import com.lornelio.xclife.net.ResEnvResponseParser;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The page the main screen loads once storage is granted; link and failure tests compare the
     * last loaded URL with it.
     */
    private static final String INDEX = "https://app.example/crowdfunding/index";
    /**
     * The exact header map expected with every page load, matching the ticket the app holds in
     * preferences at start.
     */
    private static final Map<String, String> HEADERS = Collections.singletonMap("ticket", "YOUR_TICKET");

    /**
     * Set by launch so tearDown can stop it; it stays null in tests that never call launch.
     */
    private ApiServer api;
    /**
     * The APK the server offers; the install test compares the downloaded file's bytes with it.
     */
    private File apk;

    @After
    public void tearDown() {
        // Null when the test built no server, as in the push, start-up and net-layer tests.
        if (api != null) {
            api.stop();
        }
    }

    /**
     * Order matters. The server must run before the activity is built, because building it
     * triggers the update check. Granting before setup lets the page load at once instead of the
     * activity asking for permission.
     */
    private MainActivity launch(String version, String force, boolean granted) throws Exception {
        // A fresh temp file per launch, so each test's APK has its own name under the server's
        // /apk/ path.
        apk = File.createTempFile("release", ".apk");
        Files.write(apk.toPath(), "apk bytes".getBytes());
        api = ApiServer.start(version, force, apk);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView page(MainActivity activity) {
        // MainActivity's webView wraps a platform WebView reached through getView; its shadow
        // records loads, headers and the installed clients.
        return shadowOf((android.webkit.WebView) activity.webView.getView());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, about 5 seconds: each round runs the queued main-looper tasks, where
        // reply callbacks land, and then sleeps 10 ms.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met on the last round still passes, and
        // anything else fails as a timeout.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast counts; a matching toast already replaced by another never
        // satisfies the wait.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void appStartKeepsContextTicketAndPushRegistration() {
        Context app = RuntimeEnvironment.getApplication();
        // Start-up registers the application object itself as the shared context.
        assertSame(app, Runtimes.getAppContext());
        // The ticket lives under the key "ticket" in the "preferences" file.
        assertEquals("YOUR_TICKET", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("ticket", ""));
        assertNotNull(Runtimes.getMIPushRegId());
        // The push registration id kept in Runtimes is the one the push client assigned.
        assertEquals(MiPushClient.getRegId(app), Runtimes.getMIPushRegId());

        // commit writes synchronously, so running onCreate again reloads the ticket as T1, which
        // shows start-up reads it from preferences.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("ticket", "T1").commit();
        ((BaseApplication) app).onCreate();
        assertEquals("T1", Runtimes.getTicket());
    }

    @Test
    public void mainScreenLoadsTheAppOnceStorageIsGrantedAndLinksKeepTheHeaders() throws Exception {
        // Without permission nothing loads, and the first permission requested is storage read.
        MainActivity activity = launch("1.0", "0", false);
        assertNull(page(activity).getLastLoadedUrl());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant and the result callback are both given, as a real grant would be; the
        // page then loads with the header map and JavaScript on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(INDEX, page(activity).getLastLoadedUrl());
        assertEquals(HEADERS, page(activity).getLastAdditionalHttpHeaders());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());

        android.webkit.WebView view = (android.webkit.WebView) activity.webView.getView();
        // A link on the app's https host returns true yet still loads in this view, with the
        // headers sent again.
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(view, "https://app.example/item/7"));
        assertEquals("https://app.example/item/7", page(activity).getLastLoadedUrl());
        assertEquals(HEADERS, page(activity).getLastAdditionalHttpHeaders());
        // Plain http on the same host and any other host also return true, but they leave the page
        // unchanged and start an outside activity with that URI.
        for (String outside : new String[]{"http://app.example/item/8", "https://other.example/"}) {
            assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(view, outside));
            assertEquals("https://app.example/item/7", page(activity).getLastLoadedUrl());
            assertEquals(Uri.parse(outside), shadowOf(activity).getNextStartedActivity().getData());
        }
    }

    @Test
    public void pickedImagesReachThePageAndACancelledPickGivesNull() throws Exception {
        MainActivity activity = launch("1.0", "0", true);
        android.webkit.WebView view = (android.webkit.WebView) activity.webView.getView();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // picked holds the last value passed to the callback, so a later null overwrites earlier
        // picks.
        ValueCallback<Uri[]> callback = picked::set;

        assertTrue(page(activity).getWebChromeClient().onShowFileChooser(view, callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A single pick arrives as the result's data URI and reaches the page as a one-element
        // array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://images/1")}, picked.get());

        page(activity).getWebChromeClient().onShowFileChooser(view, callback, null);
        Intent several = new Intent();
        // Several picks arrive as ClipData and reach the page one URI per item, in order.
        several.setClipData(ClipData.newRawUri("", Uri.parse("content://images/2")));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://images/3")));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{Uri.parse("content://images/2"), Uri.parse("content://images/3")}, picked.get());

        page(activity).getWebChromeClient().onShowFileChooser(view, callback, null);
        // A cancelled pick must still answer the callback, here with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }

    @Test
    public void backGoesBackInThePageThenAsksOnceThenCloses() throws Exception {
        MainActivity activity = launch("1.0", "0", true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the page can go back, the back key navigates the page and reports the key as
        // handled.
        page(activity).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page(activity).getGoBackInvocations());

        page(activity).setCanGoBack(false);
        // Moving the clock on three seconds makes the next press count as a first press: it only
        // toasts and keeps the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press then exits through System.exit(0). This manager allows every permission
        // but turns checkExit into an exception the test can catch.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests run with the previous manager.
            System.setSecurityManager(before);
        }
        // finish was called before the exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeToastsThePagesText() throws Exception {
        MainActivity activity = launch("1.0", "0", true);
        ((JavaScriptInterface) page(activity).getJavascriptInterface("Android")).callToast("已收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderOpensItsSuccessPage() throws Exception {
        MainActivity activity = launch("1.0", "0", true);
        // The payment client's private static paid flag is set by reflection so its result reads
        // PAID and the server check returns 200. It is reset in finally because the static value
        // outlives this test.
        Field paid = PayClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            ((JavaScriptInterface) page(activity).getJavascriptInterface("Android")).wxPay("o42", "u7");
            // wxPay with o42 must end on the success URL for that order, ending
            // /order/success/o42, loaded with the same headers.
            await(() -> "http://api.example/order/success/o42".equals(page(activity).getLastLoadedUrl()));
            assertEquals(HEADERS, page(activity).getLastAdditionalHttpHeaders());
        } finally {
            paid.set(null, false);
        }
    }

    @Test
    public void unpaidOrRefusedOrderToastsTheServersMsgAndStays() throws Exception {
        MainActivity activity = launch("1.0", "0", true);
        JavaScriptInterface bridge = (JavaScriptInterface) page(activity).getJavascriptInterface("Android");
        // Without the flag, the check replies 500 and its msg 支付未完成 is toasted.
        bridge.wxPay("o42", "u7");
        awaitToast("支付未完成");
        // An empty order id fails earlier, at the pay-parameter request, with that server's msg.
        bridge.wxPay("", "u7");
        awaitToast("订单号不能为空");
        // Neither failure changes the page.
        assertEquals(INDEX, page(activity).getLastLoadedUrl());
    }

    @Test
    public void newVersionDownloadsAndOpensTheInstaller() throws Exception {
        // Version 2.0 is offered as newer, so the dialog 发现新版本 appears; with force 0 it has a
        // cancel button.
        MainActivity activity = launch("2.0", "0", true);
        await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", dialog.getTitleText());
        assertTrue(dialog.isShowCancelButton());

        // Confirm turns the dialog into a progress dialog while the APK downloads. The installer
        // intent then starts with the package-archive type and a file whose bytes equal the served
        // APK.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, dialog.getAlerType());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void forcedUpdateHasNoCancelButton() throws Exception {
        // With force flag 1 the same dialog has no cancel button.
        launch("2.0", "1", true);
        await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertFalse(((SweetAlertDialog) ShadowDialog.getLatestDialog()).isShowCancelButton());
    }

    @Test
    public void updateCheckToastsANon200MsgOrTheError() throws Exception {
        // A null version makes the server answer 500 with 暂无版本信息, which the app toasts as is.
        launch(null, "0", true);
        awaitToast("暂无版本信息");
        // With the server stopped, the proxy port refuses connections. A second activity's update
        // check then fails, and its toast carries the exception text naming ConnectException.
        api.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }

    @Test
    public void pushMessageIsKeptAndOpensTheMainScreen() {
        // A push message placed in the intent under MiPushMessage.KEY is kept in Runtimes as the
        // same object, and the activity forwards to MainActivity.
        MiPushMessage message = new MiPushMessage("新消息");
        Intent intent = new Intent().putExtra(MiPushMessage.KEY, message);
        MiPushMessageActivity activity = Robolectric.buildActivity(MiPushMessageActivity.class, intent).setup().get();
        assertSame(message, Runtimes.getMiPushMessage());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void netLayerSendsParamsAndHeadersAndANonJsonReplyIsAnError() throws Throwable {
        Map<String, String> seen = new HashMap<>();
        // Port 0 picks a free port; the handler records the query and two headers, then answers
        // 200 with an HTML body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.put("query", ex.getRequestURI().getQuery());
            seen.put("ticket", ex.getRequestHeaders().getFirst("ticket"));
            seen.put("X-Requested-With", ex.getRequestHeaders().getFirst("X-Requested-With"));
            // A length of 0 makes HttpServer send the body chunked, with no declared length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>busy</html>".getBytes());
            ex.close();
        });
        server.start();
        AtomicReference<Object> reply = new AtomicReference<>();
        // Get sends the params as a query string with the ticket and X-Requested-With headers; a
        // body that is not JSON must reach onError as a fastjson JSONException, not onSuccess.
        BaseHttpRequestUtils.Get("http://127.0.0.1:" + server.getAddress().getPort() + "/x",
                Collections.singletonMap("orderId", "o1"), new BaseCallback<JSONObj>() {
                    @Override
                    public void onSuccess(JSONObj result) {
                        reply.set(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        reply.set(ex);
                    }
                });
        // The server is stopped in finally even if the wait times out.
        try {
            await(() -> reply.get() != null);
        } finally {
            server.stop(0);
        }
        assertTrue(reply.get() instanceof com.alibaba.fastjson.JSONException);
        assertEquals("orderId=o1", seen.get("query"));
        assertEquals("YOUR_TICKET", seen.get("ticket"));
        assertEquals("XMLHttpRequest", seen.get("X-Requested-With"));

        // The parser fills code and msg from the JSON even for a non-200 code, so callers can show
        // msg.
        ResEnv<?> env = (ResEnv<?>) new ResEnvResponseParser().parse(ResEnv.class, ResEnv.class, "{\"code\":500,\"msg\":\"忙\"}");
        assertEquals(500, env.code);
        assertEquals("忙", env.msg);
    }
}
