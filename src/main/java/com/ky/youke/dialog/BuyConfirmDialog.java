/*
 * Plain Dialog that shows a description and one button in the dialog_experience layout, with the
 * screen behind it dimmed. onCreate finds the views, so setText, setBtnText and setTextViewVisible
 * work only once the dialog has been created, typically after show(). A button click calls the
 * listener given to setListener and then dismisses.
 */
package com.ky.youke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ky.youke.R;

public class BuyConfirmDialog extends Dialog {


    private Button mBtn;
    private TextView mTv_des;
    private Context mContext;
    /**
     * Typed as ExperienceDialog's listener interface, not the nested interface declared below, so
     * callers must pass an ExperienceDialog listener.
     */
    private ExperienceDialog.IExperienceDialogListener mListener;

    public BuyConfirmDialog(@NonNull Context context) {
        super(context);
        // Only this constructor stores the context.
        this.mContext = context;
    }

    public BuyConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BuyConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_experience);

        //window
        WindowManager.LayoutParams windowParam = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A value of 0.1 dims the content behind the dialog lightly; 0 would leave it undimmed and
        // 1 would make it fully black.
        windowParam.dimAmount = 0.1f;

        mTv_des = findViewById(R.id.tv_des);
        mBtn = findViewById(R.id.btn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before the first tap, since mListener is used
                // without a check.
                mListener.dialogClick();
                dismiss();
            }
        });

    }

    public void setText(String msg){
        mTv_des.setText(msg);
    }

    public void setBtnText(String msg){
        mBtn.setText(msg);
    }

    /**
     * Hides only: passing true does nothing, so the text cannot be shown again once it is hidden.
     */
    public void setTextViewVisible(boolean isVisible){
        if (!isVisible){
            mTv_des.setVisibility(View.GONE);
        }
    }

    public void setListener(ExperienceDialog.IExperienceDialogListener listener) {
        mListener = listener;
    }

    /**
     * Not referenced by this class, because setListener takes ExperienceDialog's interface of the
     * same shape.
     */
    public interface IExperienceDialogListener{
        void dialogClick();
    }
}
