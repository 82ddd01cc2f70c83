/*
 * Wraps a list of FocusDynamicBean rows under data, which is null until filled.
 */
package com.ky.youke.bean.dynamic;

import java.util.List;

/**
 * Des：关注/粉丝列表
 */
public class FocusFansListBean {

    private List<FocusDynamicBean> data;

    public List<FocusDynamicBean> getData() {
        return data;
    }
}
