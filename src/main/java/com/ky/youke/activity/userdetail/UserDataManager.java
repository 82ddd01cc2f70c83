/*
 * Keeps one shared copy of a target user's profile plus paged video and dynamic lists, loaded from
 * a server over OkHttp. A caller sets a listener and calls refreshData(int), which stores the
 * target id, clears old state, bumps a refresh counter and asks for page 1 through loadMoreData.
 * Each request runs on a new thread; the OkHttp callback packs the result into a Message (isFirst
 * in arg1, refresh count in arg2) for MainHandler. MainHandler parses the JSON with Gson, appends
 * one page to each list and reports to the listener with a tag string, so list changes happen only
 * on the handler's thread.
 */
package com.ky.youke.activity.userdetail;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest;
import com.ky.youke.app.App;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 说明：获取用户数据对象
 */

public class UserDataManager implements ISWUserDetailDataManager<IDataLoadListener, ArrayList, UserInfoRequest.UserWholeInfo.UserInfo> {

    /**
     * Type codes accepted by getUserData; any other value makes it return null.
     */
    public static final int USER_DATA_TYPE_VIDEO = 1;
    public static final int USER_DATA_TYPE_DYNAMIC = 2;
    public static final byte[] byteLock = new byte[1];
    private static UserDataManager mInstance;
    private Handler mHandlerPostToMain;
    private IDataLoadListener mListener;
    private UserInfoRequest.UserWholeInfo.UserInfo mUserInfo;
    /**
     * -1 means no target user yet; refreshData then reports "uidWrong" instead of sending a
     * request.
     */
    private int mCurrentUserId = -1;
    /**
     * One entry per accepted answer, in arrival order; its size decides the page number of the
     * next request.
     */
    private ArrayList<UserInfoRequest.UserWholeInfo.UserVideoPage> mUserVideoPageList;
    private ArrayList<UserInfoRequest.UserWholeInfo.UserDynamicPage> mUserDynamicPageList;
    /**
     * Counts the refreshes: an answer to a request made before the latest refresh is dropped, so
     * two reloads under way do not both append their pages.
     */
    private int mRefreshCount;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have one.
     */
    private UserDataManager() {
        mUserVideoPageList = new ArrayList<>();
        mUserDynamicPageList = new ArrayList<>();

        mHandlerPostToMain = new MainHandler();
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * racing callers from each creating one.
     */
    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (byteLock) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void setListener(IDataLoadListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void loadMoreData(final boolean isFirst) {
        // Captured on the caller's thread before the request thread starts, so the answer carries
        // the refresh generation that was current when the request was made.
        final int refreshCount = mRefreshCount;
        // Each answer adds one page, so the next page is one past those already held.
        final int page = isFirst ? 1 : mUserVideoPageList.size() + 1;
        // Example: with two pages held and isFirst false, page is 3; results come back only
        // through the handler messages below.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                // The logged-in user's id from preferences (-1 if absent) goes out as "uid", and
                // the viewed user's id goes out as "uids".
                int uid = (Integer) SpUtils.get(App.getInstance(), "id", -1);
                params.add(new RequestParams("uids", mCurrentUserId + ""));
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("page", page + ""));
                OkHttpUtils.doPost("https://app-server.example/api/User/getUserInfoData", params, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // arg1 is 1 for a first-page request and 0 otherwise; the handler turns
                        // this into "dataLoadFailedfirst" or "dataLoadFailedother".
                        Message msg = mHandlerPostToMain.obtainMessage();
                        msg.what = MainHandler.MESSAGE_DATALOAD_FAILED;
                        msg.arg2 = refreshCount;
                        msg.arg1 = isFirst ? 1 : 0;
                        mHandlerPostToMain.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        UserDataManager.this.log("onGetUserInfo response");
                        // Only the body string is read here; parsing and list changes are left to
                        // the handler thread.
                        String responseStr = response.body().string();
                        Message msg = mHandlerPostToMain.obtainMessage();
                        msg.what = MainHandler.MESSAGE_DATALOAD_SUCCESS;
                        msg.arg1 = isFirst ? 1 : 0;
                        msg.arg2 = refreshCount;
                        msg.obj = responseStr;
                        mHandlerPostToMain.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    @Override
    public void refreshData() {
        // The counter is bumped before anything else, so answers to earlier requests still in
        // flight no longer match and are dropped.
        mRefreshCount++;
        mUserInfo = null;
        mUserVideoPageList.clear();
        mUserDynamicPageList.clear();
        // Example: calling refreshData() before any refreshData(int) clears all state, gives the
        // listener "uidWrong" and sends nothing.
        if(mCurrentUserId==-1){
            //不携带请求参数
            if(mListener!=null){
                mListener.onDataLoadFailed("uidWrong");
            }
            return;
        }
        loadMoreData(true);
    }

    @Override
    public void refreshData(int currentUserId) {
        // The id is stored first so the page-1 request started by refreshData() uses it.
        this.mCurrentUserId = currentUserId;
        refreshData();
    }

    @Override
    public ArrayList getUserData(int type) {
        // Returns the manager's own list field, which later answers keep appending to.
        if (type == USER_DATA_TYPE_VIDEO) {
            return getUserVideo();
        } else if (type == USER_DATA_TYPE_DYNAMIC) {
            return getUserDynamic();
        }
        return null;
    }

    @Override
    public UserInfoRequest.UserWholeInfo.UserInfo getUserInfo() {
        return mUserInfo;
    }

    public ArrayList getUserDynamic() {
        return mUserDynamicPageList;
    }

    public ArrayList getUserVideo() {
        return mUserVideoPageList;
    }

    private void log(String msg) {
        Log.d("UserDataManager", msg);
    }

    private class MainHandler extends Handler {

        /**
         * Values carried in msg.what; arg1 and arg2 keep the meaning set in loadMoreData.
         */
        public final static int MESSAGE_DATALOAD_SUCCESS = 1;
        public final static int MESSAGE_DATALOAD_FAILED = 2;
        public final static int MESSAGE_DATAOBTAIN_FAILED = 3;

        @Override
        public void handleMessage(Message msg) {
            // Example: a request is sent at count 3, then the user refreshes and the count becomes
            // 4; the late answer has arg2 3 and is ignored without any listener call.
            if (msg.arg2 != mRefreshCount) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_DATALOAD_SUCCESS:
                    String responseStr = (String) msg.obj;
                    Gson gson = new Gson();

                    //去掉拼在完整地址前面的CDN前缀
                    if (responseStr.contains("https:\\/\\/cdn.image-host.example\\/http")) {
                        responseStr = responseStr.replace("https:\\/\\/cdn.image-host.example\\/http", "http");
                    }
                    log("getDataSuccess:" + responseStr);
                    // request ends up null either on a parse exception or when the parsed object
                    // has no data; both cases report "dataError" plus "first" or "other".
                    UserInfoRequest request = null;
                    try {
                        request = gson.fromJson(responseStr, UserInfoRequest.class);
                    } catch (Exception e) {
                        request = null;
                        log("sorry json format error:" + responseStr);
                    }

                    if (request != null && request.getData() == null) {
                        request = null;
                    }
                    if (request == null) {
                        //the data is error
                        if (mListener != null)
                            mListener.onDataLoadFailed("dataError" + (msg.arg1 == 1 ? "first" : "other"));
                    } else {
                        // The profile is overwritten by every answer, while each answer appends
                        // exactly one video page and one dynamic page, so both lists keep the same
                        // length.
                        mUserInfo = request.getData().getUserInfo();
                        mUserVideoPageList.add(request.getData().getVideoList());
                        mUserDynamicPageList.add(request.getData().getDynamic());
                    }
                    // Success is reported only when parsing worked; the block inside only logs
                    // paging fields of the newest video page.
                    if (request != null && mListener != null) {
                        log("current Video:" + mUserVideoPageList.size());
                        if (mUserVideoPageList.size() > 0) {
                            UserInfoRequest.UserWholeInfo.UserVideoPage userVideoPage = mUserVideoPageList.get(mUserVideoPageList.size() - 1);
                            log("userVideoPage: " + userVideoPage.getCurrent_page() + "lastPage:" + userVideoPage.getLast_page() + ";size:" + userVideoPage.getPer_page());
                            List<UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo> currentVideo = userVideoPage.getData();
                            log("current Video:" + (currentVideo == null));
                        }
                        // Example: an accepted answer to a first-page request gives the tag
                        // "dataLoadSuccessfirst".
                        mListener.onDataLoadSuccess("dataLoadSuccess" + (msg.arg1 == 1 ? "first" : "other"));
                    }
                    break;
                // OkHttp failures from onFailure end up here, after the same refresh-count check
                // as successes.
                case MESSAGE_DATALOAD_FAILED:
                    if (mListener != null)
                        mListener.onDataLoadFailed("dataLoadFailed" + (msg.arg1 == 1 ? "first" : "other"));
                    break;
                case MESSAGE_DATAOBTAIN_FAILED:
                    if (mListener != null)
                        mListener.onDataLoadFailed("requestFailed" + (msg.arg1 == 1 ? "first" : "other"));
                    break;
            }
        }
    }
}
