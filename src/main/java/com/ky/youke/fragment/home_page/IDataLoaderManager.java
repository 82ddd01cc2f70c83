/*
 * Contract for loading more videos of a type, with success or failure reported by callback.
 */
package com.ky.youke.fragment.home_page;

public interface IDataLoaderManager {
    void setDataListener(ISWDataCallBack listener);
    void loadMoreData(int videoTpyeid);
    interface ISWDataCallBack {
        void onLoadSuccess(int type,String json);
        void onLoadFailed(int type,String msg);
    }
}
