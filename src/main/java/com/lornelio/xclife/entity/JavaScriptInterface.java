/*
 * Exposes to WebView JavaScript a payment start for an order and a short toast, using the
 * constructor's Context.
 */
package com.lornelio.xclife.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lornelio.xclife.net.Urls;
import com.lornelio.xclife.utils.PayUtils;

/**
 * @Description:js接口
 */

public class JavaScriptInterface {


    private Context context;

    public JavaScriptInterface(Context ct) {
        context = ct;
    }

    @JavascriptInterface
    public void wxPay(String orderId, String userId) {


        // Set before pay so the shared success URL names this order, e.g.
        // BASE_URL/order/success/42.
        PayUtils.successUrl = Urls.BASE_URL+"/order/success/"+orderId;
        PayUtils.pay(orderId, userId, context);
    }

    @JavascriptInterface
    public void callToast(String str){
        Toast.makeText(context,str,Toast.LENGTH_SHORT).show();
    }
}
