package com.ky.youke.activity.userdetail;

/**
 * Tags end in "first" or "other", except "uidWrong", which has none.
 */
public interface IDataLoadListener {

    /**
     * 数据在请求的时候发生错误
     *
     * @param tag 错误类型加 first 或 other
     */
    void onDataLoadFailed(String tag);

    /**
     * 目标用户数据已获取
     *
     * @param tag 刷新first,other
     */
    void onDataLoadSuccess(String tag);
}
