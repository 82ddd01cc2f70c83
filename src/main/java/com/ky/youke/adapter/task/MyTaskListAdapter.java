/*
 * Renders a task list whose type-0 rows show name, total and remaining counts, price per
 * completion and deadline from the entity's nested bean. Types 1 and 2 show empty-state and
 * network-state layouts with no binding. Taps on the row container are routed to the adapter's
 * item-child click listener.
 */
package com.ky.youke.adapter.task;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.task.MyTaskListBean;
import com.ky.youke.bean.task.MyTaskListEntity;

import java.util.List;

public class MyTaskListAdapter extends BaseMultiItemQuickAdapter<MyTaskListEntity, BaseViewHolder> {

    public MyTaskListAdapter(List<MyTaskListEntity> data) {
        super(data);
        addItemType(0, R.layout.item_mytask_list);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyTaskListEntity item) {
        switch (item.getItemType()) {
            case 0:
                setItemData(helper, item);
                break;
        }
    }


    private void setItemData(BaseViewHolder helper, MyTaskListEntity item) {
        MyTaskListBean data = item.getData();
        String name = data.getName();
        int num = data.getNum();
        int nums = data.getNums();
        String end_time = data.getEnd_time();
        String money = data.getMoney();


        // Fixed Chinese labels are joined to the raw values. For example, num 10, nums 3 and money
        // "1.50" give 任务总次数：10, 任务剩余数：3 and ¥1.50/次.
        helper.setText(R.id.tv_item_myTask_name, "" + name)
                .setText(R.id.tv_item_myTask_taskTimes, "任务总次数："+num)
                .setText(R.id.tv_item_myTask_lastTimes, "任务剩余数："+nums)
                .setText(R.id.tv_item_myTask_price, "¥"+money+"/次")
                .setText(R.id.tv_item_myTask_endTime, "截止时间："+end_time);

        helper.addOnClickListener(R.id.item_myTask);
    }
}
