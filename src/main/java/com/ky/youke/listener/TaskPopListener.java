/*
 * checkSort and checkType each hand back the chosen TaskTypeBean.
 */
package com.ky.youke.listener;

import com.ky.youke.bean.task.TaskTypeBean;

/**
 * Des：任务大厅的排序和分类选择
 */
public interface TaskPopListener {
    void checkSort(TaskTypeBean bean);

    void checkType(TaskTypeBean bean);
}
