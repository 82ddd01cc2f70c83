/*
 * Counts down on a TextView, writing only the seconds part of the remaining time on each tick.
 * When it finishes, it restores the view with a fixed message. Callers must call start()
 * themselves.
 */
package com.ky.youke.custom;

import android.widget.TextView;

public class CodeCountDownTimer extends android.os.CountDownTimer {
    private TextView tv;
    private String endMsg;

    public CodeCountDownTimer(long millInFuture, long countTime, TextView view, String msg) {
        super(millInFuture, countTime);
        tv = view;
        endMsg = msg;
    }

    @Override
    public void onTick(long l) {
        // Keeps the view unclickable while the countdown runs; onFinish makes it clickable again.
        tv.setClickable(false);
        long day = l / (24 * 60 * 60 * 1000);
        long hour = (l % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long min = ((l % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        // Only this seconds remainder is displayed. For example, 75000 ms gives 75000 % 60000 =
        // 15000, which shows as 15, so whole minutes never appear.
        long second = (((l % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
        tv.setText( "" + (int) second);
    }

    @Override
    public void onFinish() {
        tv.setEnabled(true);
        tv.setClickable(true);
        tv.setText("" + endMsg);
    }
}
