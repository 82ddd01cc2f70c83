/*
 * Relative layout that inflates the fg_homepage_videoitem layout once at construction and adds it
 * as a child filling the whole view. Both constructors reach the same inflation.
 */
package com.ky.youke.fragment.home_page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ky.youke.R;

public class FgHomePagePagerItemView extends RelativeLayout {
    private Context mCtx = null;

    public FgHomePagePagerItemView(Context context) {
        this(context, null);
    }

    public FgHomePagePagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mCtx = context;
        initView();
    }

    //加载视图
    private void initView() {
        addView(createVideoListViewItem(), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private RelativeLayout createVideoListViewItem() {
        // Inflated with no parent, so the root's own layout params are dropped and replaced by the
        // match-parent params given in initView.
        RelativeLayout videoItemView = (RelativeLayout) LayoutInflater.from(mCtx).inflate(R.layout.fg_homepage_videoitem, null);

        return videoItemView;
    }
}
