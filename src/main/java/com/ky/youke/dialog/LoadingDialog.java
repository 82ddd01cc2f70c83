/*
 * Shows the dialog_loading layout over a lightly dimmed screen with a transparent window
 * background, and has no behaviour beyond that. All setup happens in onCreate, so the caller only
 * shows and dismisses it.
 */
package com.ky.youke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ky.youke.R;

public class LoadingDialog extends Dialog {

    /**
     * Set only by the single-argument constructor and never read in this class.
     */
    private Context mContext;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        //window
        WindowManager.LayoutParams windowParam = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParam.dimAmount = 0.1f;
        // The params are written back so the 0.1 dim takes effect; the transparent background lets
        // the layout's own shape show.
        getWindow().setAttributes(windowParam);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


}
