/*
 * Fetches one page of a video list for a single video type over HTTP and reports the outcome
 * through a listener. loadMoreData starts a worker thread that marks the manager busy and issues a
 * GET with the page number, the type id and the stored user id. The network callback passes either
 * the raw body or a failure code to an inner Handler. The Handler parses the body into a
 * VideoPage, stores it, clears the busy flag and notifies the listener. The busy flag and the
 * latest page are read under one lock so other threads can query them.
 */
package com.ky.youke.fragment.home_page;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ky.youke.app.App;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.fragment.home_page.bean.VideoTypes;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DataLoaderManager implements IDataLoaderManager {
    /**
     * Message codes sent through the Handler, also passed as the code argument of the listener
     * callbacks.
     */
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAILED = 1;

    private VideoPage mVideoPage = null;
    private int currentPage = 0;
    private int mLastPage = 0;
    private boolean loadingState = false;
    /**
     * This is only a monitor shared by the busy flag and the page accessors; its contents are
     * never read.
     */
    private byte[] lock = new byte[1];
    private Datahandler mDataHandler = null;

    private VideoTypes.TypeVideo mType;
    private ISWDataCallBack mCallback;

    public DataLoaderManager(VideoTypes.TypeVideo type, ISWDataCallBack callback) {
        mCallback = callback;
        // A Handler built with no looper binds to the constructing thread's looper, which must
        // exist. handleMessage, and so every listener callback, then runs on that thread.
        mDataHandler = new Datahandler();
        this.mType = type;
        getCurrentLoadingState();
    }

    /**
     * Resets the page counters and reloads page 0. The old mVideoPage stays readable until a new
     * page arrives and parses.
     */
    public void refreshData() {
        this.currentPage = 0;
        this.mLastPage = 0;
        loadMoreData(currentPage);
    }

    public VideoPage getCurrentData() {
        synchronized (lock) {
            return mVideoPage;
        }
    }

    @Override
    public void loadMoreData(final int currentPage) {
        new Thread() {
            @Override
            public void run() {
                log("start to loadMoreData");
                //修改加载状态
                loadStateChange(true);
                // User id from shared preferences, or -1 when none is stored, sent as the uid
                // parameter.
                int id = (int) SpUtils.get(App.instance, "id", -1);
                //请求参数
                List<RequestParams> requestParams = new ArrayList<>();
                requestParams.add(new RequestParams("page", currentPage + ""));
                requestParams.add(new RequestParams("state", mType.id + ""));
                requestParams.add(new RequestParams("uid", id + ""));
                OkHttpUtils.doGet("https://video.example/api/Moves/videolist", requestParams, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        log("onFailure : failed to get pageData");
                        mDataHandler.sendEmptyMessage(LOAD_FAILED);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status closes the response and counts as a failure without
                        // reading the body.
                        if (!response.isSuccessful()) {
                            log("onResponse : unexpected status " + response.code());
                            response.close();
                            mDataHandler.sendEmptyMessage(LOAD_FAILED);
                            return;
                        }
                        // The body is read to a string on the network callback thread, and only
                        // that string is handed to the Handler.
                        String videoPage = response.body().string();
                        Message message = mDataHandler.obtainMessage();
                        message.what = LOAD_SUCCESS;
                        message.obj = videoPage;
                        mDataHandler.sendMessageDelayed(message, 0);
                    }
                });
            }
        }.start();
    }

    @Override
    public void setDataListener(ISWDataCallBack callback) {
        this.mCallback = callback;
    }

    private void log(String logContent) {
        Log.d(DataLoaderManager.class.getName(), logContent);
    }

    private void loadStateChange(boolean state) {
        synchronized (lock) {
            this.loadingState = state;
        }
    }

    public boolean getCurrentLoadingState() {
        synchronized (lock) {
            return loadingState;
        }
    }

    private class Datahandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LOAD_SUCCESS:
                    //成功
                    String pageData = (String) message.obj;
                    log("getPage success:" + pageData);
                    VideoPage videoPage;
                    try {
                        // Malformed JSON throws here. The busy flag is still cleared and the
                        // listener told of failure, while the previously stored page is kept.
                        videoPage = new Gson().fromJson(pageData, VideoPage.class);
                    } catch (JsonParseException e) {
                        log("getPage failed to parse pageData");
                        loadStateChange(false);
                        if(mCallback!=null){
                            mCallback.onLoadFailed(LOAD_FAILED,"loadFailed");
                        }
                        break;
                    }
                    // The page is stored before the listener is notified, so onLoadSuccess can
                    // read it through getCurrentData.
                    mVideoPage = videoPage;
                    loadStateChange(false);
                    if(mCallback!=null){
                        mCallback.onLoadSuccess(LOAD_SUCCESS,"loadSuccess");
                    }
                    break;
                // Covers both network errors and bad HTTP status codes, which post this code with
                // no payload.
                case LOAD_FAILED:
                    loadStateChange(false);
                    if(mCallback!=null){
                        mCallback.onLoadFailed(LOAD_FAILED,"loadFailed");
                    }
                    break;
            }
        }
    }

}
