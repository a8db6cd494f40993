/*
 * Request callback whose every hook is empty except onError, which logs the failure with its
 * exception; subclasses override only the hooks they need, and onError overrides can call super to
 * keep the log.
 */
package com.lornelio.xclife.net;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class BaseCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.e("网络请求失败", ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
