/*
 * Stand-in for FlycoDialog and FlycoAnimation (com.flyco), which no registry serves in the form this
 * app calls: only the members the app calls, written from its callers.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;

/**
 * A dialog with a title, a content text and two buttons, 取消 (cancel) on the left and 确定 (OK) on
 * the right. A button runs its OnBtnClickL, or closes the dialog when it has none.
 */
public class NormalDialog extends Dialog {
    /** Title and content aligned to the left. */
    public static final int STYLE_ONE = 0;
    /** Title and content centred. */
    public static final int STYLE_TWO = 1;

    private static final String DEFAULT_TITLE = "提示";
    private static final String[] BUTTON_TEXTS = {"取消", "确定"};

    private String mTitle = DEFAULT_TITLE;
    private String mContent = "";
    private int mStyle = STYLE_ONE;
    private float mTitleTextSize = 20;
    private BaseAnimatorSet mShowAnim;
    private OnBtnClickL[] mBtnClickLs = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public NormalDialog title(String title) {
        mTitle = title;
        return this;
    }

    public NormalDialog content(String content) {
        mContent = content;
        return this;
    }

    public NormalDialog style(int style) {
        mStyle = style;
        return this;
    }

    /** The title's size in sp. */
    public NormalDialog titleTextSize(float titleTextSize) {
        mTitleTextSize = titleTextSize;
        return this;
    }

    /** The animation played on the dialog as it shows; null for none. */
    public NormalDialog showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        return this;
    }

    /**
     * The exit animation is not played: the dialog closes as soon as dismiss() is called, so that a
     * caller that closes it and goes on never finds it still open.
     */
    public NormalDialog dismissAnim(BaseAnimatorSet dismissAnim) {
        return this;
    }

    /** The callbacks of the buttons, left to right. */
    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        mBtnClickLs = onBtnClickLs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = dp(16);
        int gravity = mStyle == STYLE_TWO ? Gravity.CENTER : Gravity.START;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(dp(280));

        TextView title = new TextView(context);
        title.setText(mTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setGravity(gravity);
        title.setPadding(padding, padding, padding, 0);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(context);
        content.setText(mContent);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.setTextColor(Color.DKGRAY);
        content.setGravity(gravity);
        content.setPadding(padding, padding, padding, padding);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < BUTTON_TEXTS.length; i++) {
            final int index = i;
            TextView button = new TextView(context);
            button.setText(BUTTON_TEXTS[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setTextColor(i == BUTTON_TEXTS.length - 1 ? Color.rgb(0xF5, 0x50, 0x3E) : Color.DKGRAY);
            button.setGravity(Gravity.CENTER);
            button.setMinHeight(dp(45));
            button.setOnClickListener(v -> onButtonClick(index));
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show() {
        super.show();
        if (mShowAnim != null) {
            mShowAnim.playOn(getWindow().getDecorView());
        }
    }

    private void onButtonClick(int index) {
        if (index < mBtnClickLs.length && mBtnClickLs[index] != null) {
            mBtnClickLs[index].onBtnClick();
        } else {
            dismiss();
        }
    }

    private int dp(float value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
