/*
 * Configures page web views: init turns on JavaScript, and getExtraHeader builds the header map
 * sent with each page load.
 */
package com.lornelio.xclife.utils;

import com.lornelio.xclife.common.Runtimes;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewUtils {

    public static void init(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    /**
     * 每次加载页面时带上的请求头
     */
    public static Map<String, String> getExtraHeader() {
        // A new map on every call, so the ticket is read from Runtimes at load time and a changed
        // ticket applies to the next load.
        Map<String, String> headers = new HashMap<>();
        headers.put("ticket", Runtimes.getTicket());
        return headers;
    }
}
