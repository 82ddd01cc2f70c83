/*
 * Builds a full-width pop-up from the pop_post_video layout and makes this object the click
 * handler of its three text views. Each tap is passed to the IPostListener as a code number. The
 * height is fixed to the content's measured height when the pop-up is built, and it is shown at an
 * absolute screen position over the activity's decor view. onClick does not dismiss the pop-up,
 * unlike the two type pop-ups.
 */
package com.ky.youke.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ky.youke.R;

/**
 * 发布弹窗：拍摄(1)、本地视频(2)、发动态(3)。
 */
public class PostVideoPop extends PopupWindow implements View.OnClickListener {
    private Context context;
    /**
     * onClick calls this without a null check, so it must not be null.
     */
    private IPostListener listener;

    public interface IPostListener {
        void postVideo(int id);
    }

    public PostVideoPop(Context context, IPostListener listener) {
        super(context);
        // Kept for showPopupWindow, which casts it to Activity, so the pop-up must be built with
        // an Activity.
        this.context = context;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_post_video, null);
        view.findViewById(R.id.tv_postVideo_shoot).setOnClickListener(this);
        view.findViewById(R.id.tv_postVideo_local).setOnClickListener(this);
        view.findViewById(R.id.tv_postVideo_dynamic).setOnClickListener(this);
        setContentView(view);
        // The height is measured now so that getHeight() gives pixels before the pop-up shows.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A fixed pixel height lets a caller work out y, for example the screen height minus
        // getHeight() to sit the pop-up on the bottom edge.
        setHeight(view.getMeasuredHeight());
        // A background drawable lets outside touches and the back key dismiss the window; a
        // transparent one keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Shows the pop-up with its top left corner at x, y of the screen.
     */
    public void showPopupWindow(int x, int y) {
        // Throws ClassCastException if the constructor's context is not an Activity.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onClick(View v) {
        // Only the three wired views reach here, and each maps to its own code.
        switch (v.getId()) {
            case R.id.tv_postVideo_shoot:
                listener.postVideo(1);
                break;
            case R.id.tv_postVideo_local:
                listener.postVideo(2);
                break;
            case R.id.tv_postVideo_dynamic:
                listener.postVideo(3);
                break;
        }
    }
}
