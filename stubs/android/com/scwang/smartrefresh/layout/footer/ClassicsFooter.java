/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves in
 * the form this app calls (2.x moved its packages): only the members the app calls, written from its
 * callers.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The footer shown below the content while it is pulled up or loading more: one line of text. */
public class ClassicsFooter extends TextView {
    public static final String TEXT_PULLING = "上拉加载更多";
    public static final String TEXT_RELEASE = "释放立即加载";
    public static final String TEXT_LOADING = "正在加载...";
    public static final String TEXT_FINISH = "加载完成";
    public static final String TEXT_FAILED = "加载失败";
    public static final String TEXT_NOTHING = "没有更多数据了";

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText(TEXT_PULLING);
    }
}
