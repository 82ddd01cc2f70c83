/*
 * Shows withdrawal records, each with amount, time, an optional note block and a review-status
 * label. Only type 0 is registered, so every DrawBean must report item type 0 for a layout to be
 * found. convert binds every row directly, without a type switch.
 */
package com.ky.youke.adapter.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.mine.DrawBean;

import java.util.List;

/**
 * 提现记录列表
 */
public class DrawListAdapter extends BaseMultiItemQuickAdapter<DrawBean, BaseViewHolder> {


    private Context mContext;

    public DrawListAdapter(List data, Context context) {
        super(data);
        this.mContext = context;
        addItemType(0, R.layout.item_draw_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, DrawBean item) {

        helper.setText(R.id.tv_money, item.getMoney() + "")
                .setText(R.id.tv_time, item.getAddtime());
        // The note block is hidden when the content is null or empty. Both branches set the
        // visibility so a recycled row never keeps another record's note.
        if (TextUtils.isEmpty(item.getContent())) {
            helper.getView(R.id.ll_content).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.ll_content).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_content, item.getContent());
        }

        // Codes 0, 1 and 2 map to the pending, approved and rejected labels.
        switch (item.getStatus()) {
            case 0://待审核
                helper.setText(R.id.status, "待审核");
                break;
            case 1://审核通过
                helper.setText(R.id.status, "审核通过");
                break;
            case 2://审核拒绝
                helper.setText(R.id.status, "审核拒绝");
                break;
        }

    }


}
