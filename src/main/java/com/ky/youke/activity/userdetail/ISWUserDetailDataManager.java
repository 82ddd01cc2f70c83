/*
 * Contract for a user-detail data source: a listener is attached, data is refreshed or paged in,
 * and the loaded user data and profile are read back.
 */
package com.ky.youke.activity.userdetail;

/**
 * 说明：用户信息管理
 */

public interface ISWUserDetailDataManager<T, M, N> {

    /**
     * 外部添加的视图监听器
     *
     * @param listener
     */
    void setListener(T listener);

    /**
     * 加载更多数据
     *
     * @param isFirst 是否为第一页数据
     */
    void loadMoreData(boolean isFirst);

    void refreshData();

    void refreshData(int currentUserId);

    M getUserData(int type);

    N getUserInfo();
}
