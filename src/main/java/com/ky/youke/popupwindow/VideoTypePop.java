/*
 * Builds a drop-down with one inflated TextView per VideoTypeBean, added in list order to a
 * LinearLayout. Each row has its own click listener that holds its bean, reports it and closes the
 * pop-up. Rows are made once in the constructor, so later changes to the list do not show. The
 * window background starts transparent and can be replaced through setBackground.
 */
package com.ky.youke.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ky.youke.R;
import com.ky.youke.adapter.video.IVideoTypePopListener;
import com.ky.youke.fragment.shooting.videopublish.VideoTypeBean;

import java.util.List;

/**
 * 视频类型的下拉选择。The tapped type goes to the listener and the pop-up closes.
 */
public class VideoTypePop extends PopupWindow {

    public VideoTypePop(Context context, final IVideoTypePopListener listener, List<VideoTypeBean> list) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pop_video_type, null);
        LinearLayout ll_types = view.findViewById(R.id.ll_videoTypePop);
        for (final VideoTypeBean bean : list) {
            // Inflated against ll_types with attachToRoot false so the row takes that parent's
            // layout params; it is added explicitly below.
            TextView tv_type = (TextView) inflater.inflate(R.layout.item_video_type_pop, ll_types, false);
            // The empty-string concatenation always gives a String; a null name shows as the text
            // null.
            tv_type.setText("" + bean.getName());
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bean is final per loop pass, so each row reports its own type.
                    listener.onClick(bean);
                    dismiss();
                }
            });
            ll_types.addView(tv_type);
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * The colour behind the rows; 0 is transparent.
     */
    public void setBackground(int color) {
        // Replaces the transparent drawable set in the constructor; any drawable keeps
        // outside-touch dismissal working.
        setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Shows the pop-up below anchor.
     */
    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
