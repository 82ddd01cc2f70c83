/*
 * Hands back the chosen report type along with the dynamicId.
 */
package com.ky.youke.listener;

import com.ky.youke.bean.dynamic.ReportTypeBean;

/**
 * Des：举报动态，选中的举报类型
 */
public interface ReportTypeSelectForDynamicListener {
    void selectReport(ReportTypeBean bean, int dynamicId);
}
