/*
 * Countdown that starts itself in the constructor and writes the whole seconds remaining to a
 * TextView on each tick. On finish it re-enables the view and shows the login_bing_mobile_get_code
 * string.
 */
package com.ky.youke.custom;

import android.widget.TextView;

import com.ky.youke.R;

public class CodeCountDownView extends android.os.CountDownTimer {

    private TextView mTextView;

    public CodeCountDownView(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms shows 4.
        mTextView.setText(millisUntilFinished / 1000 + "");
    }

    @Override
    public void onFinish() {
        mTextView.setEnabled(true);
        mTextView.setText(mTextView.getResources().getText(R.string.login_bing_mobile_get_code));
    }
}
