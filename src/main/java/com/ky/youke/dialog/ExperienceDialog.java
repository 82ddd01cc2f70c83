/*
 * Plain Dialog with a description, one button and a dimmed backdrop, sized from the screen rather
 * than from its layout. onCreate sets the window to 90% of the display width and 60% of its
 * height, then finds the views and wires the button to call the listener and dismiss. setText,
 * setBtnText and setTextViewVisible touch views found in onCreate, so they work only after the
 * dialog has been created.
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
import com.ky.youke.app.App;

public class ExperienceDialog extends Dialog {


    private Button mBtn;
    private TextView mTv_des;
    private Context mContext;
    private IExperienceDialogListener mListener;

    /**
     * Only this constructor stores the context.
     */
    public ExperienceDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public ExperienceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ExperienceDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_experience);

        //window
        WindowManager.LayoutParams windowParam = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParam.dimAmount = 0.1f;

        // The display size is read through the application instance, not through this dialog's
        // context.
        WindowManager m = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        int height = m.getDefaultDisplay().getHeight();

        // Example: a 1080 x 1920 display gives a 972 x 1152 window, and the int casts drop any
        // fraction.
        windowParam.width = (int) (width * 0.9);
        windowParam.height = (int) (height * 0.6);
        // Writing the params back makes both the computed size and the 0.1 dim amount take effect.
        getWindow().setAttributes(windowParam);

        mTv_des = findViewById(R.id.tv_des);
        mBtn = findViewById(R.id.btn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must be called before the user taps, because mListener is used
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
     * Hides only: true leaves the current visibility unchanged.
     */
    public void setTextViewVisible(boolean isVisible){
        if (!isVisible){
            mTv_des.setVisibility(View.GONE);
        }
    }

    public void setListener(IExperienceDialogListener listener) {
        mListener = listener;
    }

    public interface IExperienceDialogListener{
        void dialogClick();
    }
}
