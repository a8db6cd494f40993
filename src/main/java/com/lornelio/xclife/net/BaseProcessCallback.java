/*
 * Adds empty waiting, started and loading hooks to BaseCallback and keeps its error logging, so
 * callers override only the stages they track.
 */
package com.lornelio.xclife.net;

import org.xutils.common.Callback;

public class BaseProcessCallback<T> extends BaseCallback<T> implements Callback.ProgressCallback<T> {

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }
}
