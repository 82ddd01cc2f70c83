/*
 * Shows report reasons as a single-choice list, coloring each row by its bean's select flag. The
 * host calls setSelect with the tapped position. That rewrites every flag and refreshes the whole
 * list, so the previous choice is cleared.
 */
package com.ky.youke.adapter.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.dynamic.ReportTypeBean;

import java.util.List;

public class ReportTypeAdapter extends BaseQuickAdapter<ReportTypeBean, BaseViewHolder> {

    private Context context;
    /**
     * This is the same list passed to the base adapter. setSelect writes flags on it, so it must
     * be non-null and remain the list the adapter shows.
     */
    private List<ReportTypeBean> data;
    public ReportTypeAdapter(int layoutResId, @Nullable List<ReportTypeBean> data, Context context ) {

        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportTypeBean item) {
        String name = item.getName();
        boolean isSelect = item.isSelect();
        RelativeLayout layout = helper.getView(R.id.item_report_type);
        TextView textView = helper.getView(R.id.tv_item_report_type);
        // Both branches set the background and the text color, so a recycled row never keeps an
        // old highlight.
        if (isSelect) {
            layout.setBackgroundResource(R.drawable.bg_report_type_select);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            layout.setBackgroundResource(R.drawable.bg_report_type_unselect);
            textView.setTextColor(Color.parseColor("#666666"));
        }
        textView.setText(""+name);
        helper.addOnClickListener(R.id.item_report_type);

    }

    /**
     * 选中第几个
     */
    public void setSelect(int position) {
        // An out-of-range position, such as -1, leaves every item unselected.
        for (int i = 0; i < data.size(); i++) {
            if (position == i){
                data.get(i).setSelect(true);
            }else {
                data.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }
}
