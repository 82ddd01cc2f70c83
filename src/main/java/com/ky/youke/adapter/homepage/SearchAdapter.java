/*
 * Pager adapter over a fixed list of prepared views, paired by index with a list of titles set
 * through setData. The page count comes from the titles, so mViewList needs at least as many views
 * as there are titles. instantiateItem attaches a view and tags it with its title, and
 * getItemPosition looks that tag up again after the titles change, so a page keeps its place if
 * its title is still present and is removed otherwise.
 */
package com.ky.youke.adapter.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的界面
 */
public class SearchAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mViewList;

    public SearchAdapter(Context context, List<View> viewList) {
        this.mContext = context;
        this.mViewList = viewList;
    }


    /**
     * 数据源
     **/
    private ArrayList<String> mItems = new ArrayList<>();

    /**
     * 更新数据源
     */
    public void setData(List<String> newItems) {
        // Clearing first means a null argument leaves no pages; the pager sees the change only
        // after notifyDataSetChanged is called.
        mItems.clear();
        if (newItems == null) {
            return;
        }
        mItems.addAll(newItems);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViewList.get(position);
        // The view is added as it is, so it must not already have a parent, or ViewGroup.addView
        // throws.
        container.addView(view);
        view.setTag(mItems.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The cast requires every page view to be a LinearLayout. Example: titles [a, b] replaced
        // by [b]: the page tagged b returns 0 and the page tagged a returns POSITION_NONE and is
        // destroyed.
        int index = mItems.indexOf(((LinearLayout) object).getTag());
        if (index >= 0) {
            return index;
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // A page matches its key object only when they are the same view instance.
        return view == o;
    }
}
