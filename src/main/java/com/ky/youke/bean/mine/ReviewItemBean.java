package com.ky.youke.bean.mine;

/**
 * Des：待审核的一项
 */
public class ReviewItemBean {
}
