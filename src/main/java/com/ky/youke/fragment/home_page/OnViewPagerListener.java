package com.ky.youke.fragment.home_page;

/**
 * Paging callbacks report when layout finishes, which page was released and in which direction,
 * and which page is selected.
 */
public interface OnViewPagerListener {
    /**
     * 初始化完成
     */
    void onLayoutComplete();

    /**
     * 释放回调
     * @param isNext    是否是滑动到下一页
     * @param position  滑动到的位置
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中的页面
     * @param position  位置
     */
    void onPageSelected(int position, boolean isBottom);
}
