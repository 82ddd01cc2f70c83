/*
 * Hands back the reviewed item and a status int.
 */
package com.ky.youke.listener;

import com.ky.youke.bean.mine.ReviewItemBean;

/**
 * Des：审核通过或不通过
 */
public interface ReviewListener {
    void doPassOrNoPass(ReviewItemBean bean, int status);
}
