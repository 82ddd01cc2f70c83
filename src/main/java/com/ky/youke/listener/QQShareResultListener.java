/*
 * Shows a short toast for each of the three outcomes of a QQ or QQ Zone share: complete, error or
 * cancel. The response and the error details are not read.
 */
package com.ky.youke.listener;

import android.content.Context;

import com.ky.youke.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Des：QQ、QQ空间分享的结果，以吐司告知用户
 */
public class QQShareResultListener implements IUiListener {

    /**
     * Kept only so the three callbacks can show their toasts.
     */
    private Context context;

    public QQShareResultListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        ToastUtil.showToast_S(context, "分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtil.showToast_S(context, "分享失败");
    }

    @Override
    public void onCancel() {
        ToastUtil.showToast_S(context, "已取消");
    }
}
