/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth), sign-in and sharing through the QQ app,
 * which is not here: only the members the app calls, written from its callers.
 */
package com.tencent.tauth;

/** Told how a share or a sign-in through QQ ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
