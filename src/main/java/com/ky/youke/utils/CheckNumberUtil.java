package com.ky.youke.utils;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Despite the names, both checks return true when the field holds text other than blanks.
 */
public class CheckNumberUtil {

    public static boolean checkEditTextIsNull(EditText editText) {
        return checkTextViewIsNull(editText);
    }

    public static boolean checkTextViewIsNull(TextView textView) {
        return !TextUtils.isEmpty(textView.getText().toString().trim());
    }
}
