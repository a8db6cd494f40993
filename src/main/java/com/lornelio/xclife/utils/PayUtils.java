package com.lornelio.xclife.utils;

import android.content.Context;
import android.widget.Toast;

import com.lianlian.pay.PayClient;
import com.lornelio.xclife.common.Constants;
import com.lornelio.xclife.entity.JSONObj;
import com.lornelio.xclife.net.BaseCallback;
import com.lornelio.xclife.net.BaseHttpRequest;
import com.tencent.smtt.sdk.WebView;

public class PayUtils {

    public static WebView webView;
    public static String successUrl;

    /**
     * 支付：取支付参数，交给支付SDK，再把支付结果交给服务器验证
     */
    public static void pay(String orderId, String userId, final Context context) {
        BaseHttpRequest.pay(orderId, userId, new BaseCallback<JSONObj>() {
            @Override
            public void onSuccess(JSONObj result) {
                super.onSuccess(result);
                if (result.getInteger("code") == Constants.RES_CODE_OK) {
                    String resp = PayClient.pay(result.getString("content"));
                    BaseHttpRequest.check(resp, new BaseCallback<JSONObj>() {
                        @Override
                        public void onSuccess(JSONObj result) {
                            super.onSuccess(result);
                            if (result.getInteger("code") == Constants.RES_CODE_OK) {
                                webView.loadUrl(successUrl, WebViewUtils.getExtraHeader());
                            } else {
                                toast(context, result.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            toast(context, ex.toString());
                        }
                    });
                } else {
                    toast(context, result.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                toast(context, ex.toString());
            }
        });
    }

    private static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
