/*
 * Binds task-center rows that show the task name, total and remaining counts, price per completion
 * and deadline. All of these come from the nested bean of each type-0 entity. Types 1 and 2 map to
 * empty-state and network-state layouts that convert leaves untouched. The stored context and
 * Glide loader are held as fields, but the binding shown here uses neither. Row taps are reported
 * through the item-child click listener.
 */
package com.ky.youke.adapter.task;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.task.TaskCenterBean;
import com.ky.youke.bean.task.TaskCenterEntity;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class TaskCenterAdapter extends BaseMultiItemQuickAdapter<TaskCenterEntity, BaseViewHolder> {

    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public TaskCenterAdapter(List<TaskCenterEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_task_center);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskCenterEntity item) {
        switch (item.getItemType()) {
            case 0:
                setItemData(helper, item);
                break;
        }
    }


    private void setItemData(BaseViewHolder helper, TaskCenterEntity item) {
        TaskCenterBean data = item.getData();
        String name = data.getName();
        int num = data.getNum();
        String money = data.getMoney();
        String end_time = data.getEnd_time();
        int nums = data.getNums();

        // For example, num 20, nums 5, money "2" and end_time "2024-01-01" give 任务总次数：20, 任务剩余数：5,
        // ¥2/次 and 截止时间：2024-01-01.
        helper.setText(R.id.tv_taskName, "" + name)
                .setText(R.id.tv_taskAmount, "任务总次数：" + num)
                .setText(R.id.tv_taskLast, "任务剩余数：" + nums)
                .setText(R.id.tv_taskPrice, "¥" + money + "/次")
                .setText(R.id.tv_taskEndTime, "截止时间：" + end_time);
        helper.addOnClickListener(R.id.item_taskCenter);
    }
}
