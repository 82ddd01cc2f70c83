/*
 * Lists TaskTypeBean rows in a RecyclerView pop-up that drops below an anchor view. The
 * constructor wires the adapter's child-click event so that a tap reports the row's bean to the
 * TaskPopListener and then closes the pop-up. The bean is read from the same list object by
 * position, so the list must not change while the pop-up is open. isSort, fixed when the pop-up is
 * built, decides whether the tap counts as a sort choice or a type choice.
 */
package com.ky.youke.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ky.youke.R;
import com.ky.youke.adapter.task.TaskPopAdapter;
import com.ky.youke.bean.task.TaskTypeBean;
import com.ky.youke.listener.TaskPopListener;

import java.util.List;

/**
 * 任务排序或分类的下拉选择。A tapped row goes to checkSort when isSort, else to checkType.
 */
public class TaskTypePop extends PopupWindow {

    /**
     * @param backgroundColorType handed to TaskPopAdapter: 1 draws the rows white
     */
    public TaskTypePop(Context context, final List<TaskTypeBean> list, final TaskPopListener listener, final boolean isSort, int backgroundColorType) {
        super(context);
        // The layout's root is the RecyclerView itself, hence the cast.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.pop_task_type, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        TaskPopAdapter adapter = new TaskPopAdapter(R.layout.item_task_pop, list, backgroundColorType);
        // In BaseQuickAdapter this fires only for child views the adapter has registered with
        // addOnClickListener, not for a tap on the row as a whole.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (isSort) {
                    // position indexes the same list the adapter shows, so the bean reported is
                    // the tapped row's.
                    listener.checkSort(list.get(position));
                } else {
                    listener.checkType(list.get(position));
                }
                // The pop-up closes after the listener runs, so one tap both chooses and hides the
                // list.
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height follows the number of rows.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        // Together with the background drawable, this lets a touch outside close the list without
        // a choice.
        setOutsideTouchable(true);
    }

    /**
     * Shows the pop-up below anchor.
     */
    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
