/*
 * Builds one marquee view per MarqueeBean: the library calls generateMarqueeItemView for each data
 * entry, and this inflates item_marquee and writes the bean's text into its TextView.
 */
package com.ky.youke.adapter.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.ky.youke.R;
import com.ky.youke.bean.base.MarqueeBean;

public class MyMarqueeFactory extends MarqueeFactory<RelativeLayout, MarqueeBean> {

    private LayoutInflater inflater;

    public MyMarqueeFactory(Context mContext) {
        super(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    protected RelativeLayout generateMarqueeItemView(MarqueeBean data) {
        // A fresh view is inflated per item with a null parent; appending an empty string makes a
        // null text show as the word null.
        RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.item_marquee, null);
        TextView mTxt = mView.findViewById(R.id.tv_marqueen);

        mTxt.setText(data.getTxt() + "");
        return mView;
    }

}
