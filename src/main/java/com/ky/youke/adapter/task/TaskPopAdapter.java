/*
 * Lists task types as text rows in a layout the caller supplies, with a colour scheme fixed when
 * the adapter is built. Type 1 paints each row white with grey text, and any other value keeps the
 * layout's own colours. Row taps go to the item-child click listener.
 */
package com.ky.youke.adapter.task;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.app.App;
import com.ky.youke.bean.task.TaskTypeBean;

import java.util.List;

public class TaskPopAdapter extends BaseQuickAdapter<TaskTypeBean, BaseViewHolder> {
    /**
     * The initial 2 is always replaced by the constructor argument.
     */
    private int mBackgroundColorType = 2;

    public TaskPopAdapter(int layoutResId, @Nullable List<TaskTypeBean> data, int backgroundColorType) {
        super(layoutResId, data);
        mBackgroundColorType = backgroundColorType;
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskTypeBean item) {
        item.getId();
        String name = item.getName();
        // The flag is fixed for the adapter's lifetime, so all rows get the same scheme and
        // recycled rows never need their colours reset.
        if (mBackgroundColorType == 1) {
            helper.getView(R.id.item_taskPop).setBackgroundColor(App.getInstance().getResources().getColor(R.color.white));
            TextView tvName = (TextView) helper.getView(R.id.tv_item_taskPop);
            tvName.setTextColor(App.getInstance().getResources().getColor(R.color.colorTextG3));
        }
        helper.setText(R.id.tv_item_taskPop, "" + name);

        helper.addOnClickListener(R.id.item_taskPop);
    }
}
