/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth), sign-in and sharing through the QQ app,
 * which is not here: only the members the app calls, written from its callers.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The QQ app is not here, so every share ends as if the user had left it: the listener's
 * onCancel, on the main looper.
 */
public class Tencent {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    private void cancel(IUiListener listener) {
        if (listener != null) {
            handler.post(listener::onCancel);
        }
    }
}
