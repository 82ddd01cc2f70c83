/*
 * Hands back the chosen report type along with the commentId and the commentUid.
 */
package com.ky.youke.listener;

import com.ky.youke.bean.dynamic.ReportTypeBean;

/**
 * Des：举报评论，选中的举报类型
 */
public interface ReportTypeSelectListener {
    void selectReport(ReportTypeBean bean, int commentId, int commentUid);
}
