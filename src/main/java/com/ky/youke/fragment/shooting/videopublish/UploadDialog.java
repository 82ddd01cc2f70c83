/*
 * Shown after a video is created: a dialog whose single button calls OnJYItemClickListener.click()
 * and then dismisses. Only the constructor that takes a listener stores one, so the button relies
 * on that constructor having been used.
 */
package com.ky.youke.fragment.shooting.videopublish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ky.youke.R;

public class UploadDialog extends Dialog {
    private Context mContext;
    private OnJYItemClickListener mListener;

    public UploadDialog(@NonNull Context context, OnJYItemClickListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    public UploadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected UploadDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_video);
        // A touch outside the dialog does not close it, but the back key still can, since only
        // outside-touch cancel is turned off.
        setCanceledOnTouchOutside(false);
        Button confirm_btn = findViewById(R.id.btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.click();
                dismiss();
            }
        });
    }


    public interface OnJYItemClickListener{
        void click();
    }
}
