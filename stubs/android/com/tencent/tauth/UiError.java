/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth), sign-in and sharing through the QQ app,
 * which is not here: only the members the app calls, written from its callers.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
