package com.ky.youke.bean.base;

/**
 * Des：首页分类指示器
 */
public class IndicatorBean {
}
