/*
 * Shows the remaining time on a TextView as Chinese-labelled days, hours, minutes and seconds, and
 * puts a fixed message back when done. It has the same simple name as android.os.CountDownTimer,
 * so imports must pick the intended one.
 */
package com.ky.youke.custom;

import android.widget.TextView;

public class CountDownTimer extends android.os.CountDownTimer {

    private TextView tv;
    private String endMsg;

    public CountDownTimer(long millInFuture, long countTime, TextView view, String msg) {
        super(millInFuture, countTime);
        tv = view;
        endMsg = msg;
    }

    @Override
    public void onTick(long l) {
        // Splits the milliseconds by successive remainders. For example, 90061000 ms gives 1 day,
        // 1 hour, 1 minute and 1 second.
        int day = (int) (l / (24 * 60 * 60 * 1000));
        int hour = (int) ((l % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
        int min = (int) (((l % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000));
        int second = (int) ((((l % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
        String s;
        // The first non-zero unit picks the format and later units always follow it, so 5 s shows
        // only seconds, while 1 h 0 min 3 s still shows the 0 minutes.
        if (day != 0) {
            s = "剩余时间:" + day + "天" + hour + "小时" + min + "分" + second + "秒";
        } else if (hour != 0) {
            s = "剩余时间:" + hour + "小时" + min + "分" + second + "秒";
        } else if (min != 0) {
            s = "剩余时间:" + min + "分" + second + "秒";
        } else {
            s = "剩余时间:" + second + "秒";
        }
        tv.setText(s);
    }

    @Override
    public void onFinish() {
        tv.setEnabled(true);
        tv.setText("" + endMsg);
    }
}
