/*
 * Pays an order in two server round trips. BaseHttpRequest.pay fetches pay parameters,
 * PayClient.pay turns their content string into a result string, and BaseHttpRequest.check sends
 * that result for verification. Only when both replies carry Constants.RES_CODE_OK does the shared
 * static webView load successUrl with the extra headers. Any other code toasts the server's msg,
 * and a request error toasts the exception text. Both static fields must be set before a check can
 * succeed.
 */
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
        BaseHttpRequest.pay(orderId, userId, new PayCallback(context) {
            @Override
            void onOk(JSONObj result) {
                BaseHttpRequest.check(PayClient.pay(result.getString("content")), new PayCallback(context) {
                    @Override
                    void onOk(JSONObj result) {
                        webView.loadUrl(successUrl, WebViewUtils.getExtraHeader());
                    }
                });
            }
        });
    }

    /**
     * code 200 时走 onOk，其余 code 与网络错误提示出来
     */
    private abstract static class PayCallback extends BaseCallback<JSONObj> {
        /**
         * Each PayCallback keeps the context pay was given, so failure toasts appear even from the
         * nested check callback.
         */
        private final Context context;

        PayCallback(Context context) {
            this.context = context;
        }

        /**
         * Called only for replies whose code is RES_CODE_OK; the anonymous subclasses in pay chain
         * the next step here.
         */
        abstract void onOk(JSONObj result);

        @Override
        public void onSuccess(JSONObj result) {
            super.onSuccess(result);
            if (result.getInteger("code") == Constants.RES_CODE_OK) {
                onOk(result);
            } else {
                toast(result.getString("msg"));
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // super logs the exception before the toast shows its toString, for example a
            // ConnectException.
            super.onError(ex, isOnCallback);
            toast(ex.toString());
        }

        private void toast(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
