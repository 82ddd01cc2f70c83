package com.ky.youke.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay payment: payV2 blocks until the payment ends, so it runs on its own thread; the result
 * map reaches the listener on the main thread.
 */
public class Alipay {

    public interface OnAlipayListener {
        void payResult(Map<String, String> result);
    }

    public static void go2Pay(final Activity activity, final String orderInfo, final OnAlipayListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                PayTask payTask = new PayTask(activity);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.payResult(result);
                    }
                });
            }
        }.start();
    }
}
