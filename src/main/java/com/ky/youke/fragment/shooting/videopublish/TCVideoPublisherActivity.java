/*
 * Takes a video file named by the launching intent. It asks the user for a title and a category,
 * uploads the file, registers it with the server and then shows a completion dialog. Network
 * replies are passed as numbered messages to mHandler, so parsing and view changes run on the main
 * thread. A good upload reply leads to parseUploadData, then UploadUGCVideo, then
 * showUploadDialog, whose button returns to MainActivity. The category list is requested in
 * onCreate and must arrive before the pop-up can offer choices, and a failed upload or create
 * reply shows a toast and restores the form for another try.
 */
package com.ky.youke.fragment.shooting.videopublish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ky.youke.MainActivity;
import com.ky.youke.R;
import com.ky.youke.adapter.video.IVideoTypePopListener;
import com.ky.youke.app.Constant;
import com.ky.youke.event.CloseActivityEvent;
import com.ky.youke.fragment.shooting.common.utils.TCUtils;
import com.ky.youke.fragment.shooting.videoupload.TXUGCPublish;
import com.ky.youke.fragment.shooting.videoupload.TXUGCPublishTypeDef;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.popupwindow.VideoTypePop;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发布视频页面
public class TCVideoPublisherActivity extends Activity implements View.OnClickListener, TXUGCPublishTypeDef.ITXVideoPublishListener, IVideoTypePopListener,UploadDialog.OnJYItemClickListener {
    /**
     * Read from the "nocache" extra; when true, onDestroy removes the video and cover files
     * through deleteCache.
     */
    private boolean mDisableCache;          // 是否将缓存文件删除，不删除的话会导致SD卡空间不足越来越大
    private EditText meEt_title;           // 视频描述
    private TextView mTv_public;            // 选择发布
    private RelativeLayout mLl_video_type;         // 分类
    private RelativeLayout mLl_video_content;       // 正文
    private ProgressBar mProgressBar;        // 进度条
    private ProgressBar mProgressBarLarge;        // 进度条
    private TextView mTvProgress;           // 完成百分比
    private TextView mTvUploadTip;           // 上传提示
    private TextView mTv_video_type;        // 视频分类提示
    private RelativeLayout mLayoutResult;           // 发布结果
    private String mLocalVideoPath;         // 视频地址
    private int mRotation;                  // 视频旋转角度

    private String TAG = TCVideoPublisherActivity.class.getName();
    /**
     * The file that uploadVideo sends and deleteCache removes, taken from the "path" extra just
     * like mLocalVideoPath.
     */
    private String mVideoPath = null;
    private String mCoverPath = null;
    /**
     * Created on first use in startPublish with the stored nickName and then reused; back()
     * cancels it only if it exists.
     */
    private TXUGCPublish mVideoPublish = null;

    /**
     * True only when the intent's "type" extra is 2; any other value, or a missing extra (read as
     * 0), gives false.
     */
    boolean mIsPlayRecordType = false;

    /**
     * Set by the first fetchSignature call so that later calls return at once; nothing in this
     * class clears it.
     */
    private boolean mIsFetchCosSig = false;
    /**
     * Holds data.sign from a code-1 signature reply and stays null otherwise; startPublish passes
     * it on in either case.
     */
    private String mCosSignature = null;
    /**
     * The data.url value of a status-1 upload reply, sent to the create request as file_id.
     */
    private String mUploadFileId;

    /**
     * When true, publishVideo skips the upload and only opens MainActivity.
     */
    private boolean mAllDone = false;
    /**
     * Shared by uploadVideo and startPublish, which both register it on the application context;
     * onDestroy unregisters it if it was ever created.
     */
    private NetchangeReceiver mNetchangeReceiver = null;

    /**
     * -1 means no category has been chosen, and publishVideo refuses to start until
     * onClick(VideoTypeBean) stores an id here.
     */
    private int mVideoType = -1;

    /**
     * Holds only categories whose is_show is 1, appended by parseTypeData and handed to
     * VideoTypePop; it stays empty until the category reply arrives.
     */
    private List<VideoTypeBean> mTypeList = new ArrayList<>();

    /**
     * -1 comes from a missing "music_id" extra and keeps the music field out of the create
     * request.
     */
    private int mMusicId = -1;      // 背景音乐ID

    /**
     * What-codes for mHandler; a missing file and a failed upload share one branch, so both give
     * the same toast and form reset.
     */
    private final int MSG_GET_TYPE_SUCCESS = 100;
    private final int MAG_GET_TYPE_FAIL = 101;
    private final int MSG_FILE_NOT_EXIST = 102;
    private final int MSG_FILE_UPLOAD_SUCCESS = 103;
    private final int MSG_FILE_UPLOAD_FAIL = 104;

    /**
     * Built without a Looper argument on the main thread, so every message and posted Runnable
     * runs there, which lets replies from network callbacks change views on the thread that owns
     * them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the user has left the screen, an upload reply publishes nothing.
            if (isFinishing()) {
                return;
            }
            if (MSG_GET_TYPE_SUCCESS == msg.what) {
                // msg.obj is the raw body string of the category request.
                parseTypeData(msg.obj.toString());
            } else if (MAG_GET_TYPE_FAIL == msg.what) {
            } else if (MSG_FILE_NOT_EXIST == msg.what||MSG_FILE_UPLOAD_FAIL==msg.what) {
                Toast.makeText(TCVideoPublisherActivity.this,"上传失败，请重试",Toast.LENGTH_LONG).show();
                reuploadLoad();
            } else if (MSG_FILE_UPLOAD_SUCCESS == msg.what) {
                String data = (String) msg.obj;
                parseUploadData(data);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_publisher2);

        // A missing "path" extra leaves both paths null; the upload thread then reports the file
        // as missing.
        mVideoPath = getIntent().getStringExtra("path");
        mCoverPath = getIntent().getStringExtra("coverpath");
        mRotation = getIntent().getIntExtra("rotation", 0);
        mDisableCache = getIntent().getBooleanExtra("nocache", false);
        mLocalVideoPath = getIntent().getStringExtra("path");
        mMusicId = getIntent().getIntExtra("music_id", -1);

        int recordType = getIntent().getIntExtra("type", 0);
        mIsPlayRecordType = recordType == 2;

        meEt_title = findViewById(R.id.et_title);

        mLl_video_type = findViewById(R.id.ll_video_type);

        mLl_video_type.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        mTv_video_type = findViewById(R.id.tv_video_type);

        mTv_public = findViewById(R.id.tv_public);
        mTv_public.setOnClickListener(this);
        mProgressBar = findViewById(R.id.progressbar);
        mProgressBarLarge = findViewById(R.id.progressbarLarge);
        mTvUploadTip = findViewById(R.id.tv_upload);
        mTvProgress = findViewById(R.id.tv_progress);
        mLayoutResult = findViewById(R.id.layout_publish_success);
        mLayoutResult.setOnClickListener(this);

        mLl_video_content = findViewById(R.id.ll_video_content);

        // Starts the category request as the screen opens; until its reply is parsed, the pop-up
        // receives an empty list.
        getVideoType();
    }

    private void getVideoType() {
        // The callback only reads the body and forwards it as a message, so parseTypeData and the
        // list it fills run on mHandler's thread.
        BjOkHttpClient.getInstance().get("https://api.example/api/moves/videotype", new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(okhttp3.Response response) throws IOException {
                String result = response.body().string();
                Message message = Message.obtain();
                message.what = MSG_GET_TYPE_SUCCESS;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MAG_GET_TYPE_FAIL);
            }
        });
    }

    /**
     * Undoes the progress view that publishVideo shows: it hides both progress bars and the tip
     * and brings back the form so the user can press publish again.
     */
    private void reuploadLoad() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBarLarge.setVisibility(View.INVISIBLE);
        mTvUploadTip.setVisibility(View.INVISIBLE);
        mLl_video_content.setVisibility(View.VISIBLE);
    }

    /**
     * Expects {code, data:[...]} and reads only code 1; each element becomes a VideoTypeBean
     * through Gson, and entries whose is_show is not 1 are dropped, so is_show values 1, 0, 1 add
     * two categories. A malformed body is only logged and leaves the list as it was.
     */
    private void parseTypeData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONArray dataArr = (JSONArray) jsonObject.opt("data");
                if (dataArr != null && dataArr.length() > 0) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject o = (JSONObject) dataArr.get(i);
                        Gson gson = new Gson();
                        VideoTypeBean musicBean = gson.fromJson(o.toString(), VideoTypeBean.class);
                        if (musicBean.getIs_show() == 1) {
                            mTypeList.add(musicBean);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file check and the request run on a new thread, and the reply goes back to mHandler as
     * the body string. The network receiver is registered on the calling thread right after the
     * thread starts, so a lost connection during the upload shows in mTvProgress.
     */
    private void uploadVideo(String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                File videofile = null;
                boolean exists = false;
                try {
                    videofile = new File(path);
                    // A null path makes new File throw; the exception is caught here, exists stays
                    // false, and the missing-file message is sent.
                    exists = videofile.isFile() && videofile.exists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!exists) {
                    mHandler.sendEmptyMessage(MSG_FILE_NOT_EXIST);
                    return;
                }
                // Timeouts of 2 minutes to connect and 5 minutes to read leave room for a large
                // video body and a slow server reply.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(2, TimeUnit.MINUTES).readTimeout(5, TimeUnit.MINUTES).build();
                RequestBody requestBody = RequestBody.create(MediaType.parse("video/*"), videofile);
                // The video goes in a multipart form field named "file" under its own file name.
                MultipartBody filebody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", videofile.getName(), requestBody).build();
                Request request = new Request.Builder().post(filebody).url("https://api.example" + Constant.POST_UPLOAD_VIDEO).build();
                okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        Log.i("testtest", "e：" + e.getMessage());
                        mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Every reply that arrives lands here whatever its HTTP status, so
                        // parseUploadData decides success from the body.
                        String result = response.body().string();
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_FILE_UPLOAD_SUCCESS;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }.start();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mNetchangeReceiver == null) {
            mNetchangeReceiver = new NetchangeReceiver();
        }
        getApplicationContext().registerReceiver(mNetchangeReceiver, filter);
    }

    private void parseUploadData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Only status 1 goes on to create, with data.url as the file id; anything else is a
            // failed upload.
            if (jsonObject.optInt("status") == 1) {
                JSONObject dataObject = (JSONObject) jsonObject.opt("data");
                mUploadFileId = dataObject.optString("url");
                UploadUGCVideo(mUploadFileId);
            } else {
                mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only from handleMessage, so the toast and the view reset run on the main
            // thread.
            Toast.makeText(this,"上传失败，请重试",Toast.LENGTH_LONG).show();
            reuploadLoad();
        }
    }

    /**
     * Asks for an upload signature with the stored user id ("id", or -1 if absent). Once the reply
     * parses, it calls startPublish even when code is not 1; a failed request does nothing and
     * leaves the flag set.
     */
    private void fetchSignature() {
        if (mIsFetchCosSig) {
            return;
        }
        mIsFetchCosSig = true;
        BjOkHttpClient okHttpClient = BjOkHttpClient.getInstance();
        Map<String, String> mapParm = new HashMap<>();
        int id = (int) SpUtils.get(this, "id", -1);

        mapParm.put("uid", "" + id);
        okHttpClient.post("https://api.example/api/video/getAutograph", mapParm, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject dataObj = (JSONObject) jsonObject.opt("data");
                        mCosSignature = dataObj.optString("sign");
                    }
                    startPublish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                back();
                break;
            }
            case R.id.tv_public: {
                publishVideo();
                break;
            }
            case R.id.ll_video_type: {
                showPop();
                break;
            }
            // Tapping the result layout opens MainActivity and closes this screen.
            case R.id.layout_publish_success: {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            }
            default:
                break;
        }
    }

    private void showPop() {
        // Passes this activity as the pick listener, so a choice lands in onClick(VideoTypeBean);
        // the list holds whatever parseTypeData has gathered so far.
        VideoTypePop typePop = new VideoTypePop(this, this, mTypeList);
        typePop.setBackground(0);
        typePop.showPopupWindow(mLl_video_type);
    }

    private void back() {
        // The dialog cannot be cancelled, so the user must pick: confirming cancels any
        // TXUGCPublish upload and finishes, and the other button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cancel_publish_title))
                .setCancelable(false)
                .setMessage(R.string.cancel_publish_msg)
                .setPositiveButton(R.string.cancel_publish_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mVideoPublish != null) {
                            mVideoPublish.canclePublish();
                        }
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.wrong_click), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * An empty title or no chosen category shows a toast and leaves the form unchanged. Otherwise
     * the form is hidden and the large spinner shown; with no network the form is restored at
     * once.
     */
    private void publishVideo() {
        String desc = meEt_title.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            Toast.makeText(this, getString(R.string.video_input_title), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mVideoType == -1) {
            Toast.makeText(this, getString(R.string.video_input_type), Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBarLarge.setVisibility(View.VISIBLE);
        mTvUploadTip.setVisibility(View.VISIBLE);
        mLl_video_content.setVisibility(View.INVISIBLE);

        if (mAllDone) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            // 判断网络是否连接
            if (!TCUtils.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.tc_video_publisher_activity_no_network_connection),
                        Toast.LENGTH_SHORT)
                        .show();
                reuploadLoad();
                return;
            }

            uploadVideo(mVideoPath);
        }
    }

    // 使用获取到的cos上传签名请求上传
    void startPublish() {
        // Posted to mHandler so that the publisher is built and started on the main thread even
        // when called from the signature callback; its progress and result come back through
        // onPublishProgress and onPublishComplete.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == mVideoPublish) {
                    // The stored nickName, or an empty string if none is stored, identifies the
                    // user to TXUGCPublish.
                    String userID = (String) SpUtils.get(TCVideoPublisherActivity.this, "nickName", "");
                    mVideoPublish = new TXUGCPublish(getApplicationContext(), userID);
                }
                mVideoPublish.setListener(TCVideoPublisherActivity.this);

                // 从后台获取的cos上传签名
                TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                param.signature = mCosSignature;
                param.videoPath = mVideoPath;
                param.coverPath = mCoverPath;

                mVideoPublish.publishVideo(param);

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                if (mNetchangeReceiver == null) {
                    mNetchangeReceiver = new NetchangeReceiver();
                }
                getApplicationContext().registerReceiver(mNetchangeReceiver, filter);
            }
        });
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // Multiplies before dividing so the long arithmetic keeps whole percents: 512 of 2048
        // bytes gives 51200 / 2048 = 25, shown as the uploading text plus "25%".
        int progress = (int) ((uploadBytes * 100) / totalBytes);
        Log.d(TAG, "onPublishProgress:" + progress);
        mProgressBar.setProgress(progress);
        mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_is_uploading) + progress + "%");
    }

    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        Log.d(TAG, "onPublishComplete:" + result.retCode);
        if (result.retCode != 0) {
            String err = "视频发布失败onPublishComplete:" + result.descMsg;
        }

        if (result.retCode != 0) {
            // Connection failures, recognised by the exception name inside descMsg, get the
            // localized disconnect text, and any other failure shows descMsg itself; a retCode of
            // 0 leaves the screen unchanged.
            if (result.descMsg.contains("java.net.UnknownHostException") || result.descMsg.contains("java.net.ConnectException")) {
                mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed));
            } else {
                mTvProgress.setText(result.descMsg);
            }
            Log.e(TAG, result.descMsg);
        }
    }

    /**
     * Acts only in the "nocache" case: it removes the video and, if one was given, the cover file,
     * then broadcasts a media scan of the original path so the media library refreshes that entry.
     */
    private void deleteCache() {
        if (mDisableCache) {
            File file = new File(mVideoPath);
            if (file.exists()) {
                file.delete();
            }
            if (!TextUtils.isEmpty(mCoverPath)) {
                file = new File(mCoverPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // 通知媒体库刷新本地视频文件
            if (mLocalVideoPath != null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(mLocalVideoPath));
                intent.setData(uri);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Registers the uploaded file with the server, sending the user id, the chosen category, the
     * title text twice (as title and desc), the file id and, if set, the music id. A failed or
     * non-success reply reaches mHandler as an upload failure.
     */
    private void UploadUGCVideo(String fileId) {
        Log.i(TAG, "mMusicId:" + mMusicId);
        try {
            BjOkHttpClient okHttpClient = BjOkHttpClient.getInstance();
            Map<String, String> mapParm = new HashMap<>();
            // A missing stored id is sent as "-1".
            int id = (int) SpUtils.get(this, "id", -1);

            mapParm.put("uid", "" + id);
            mapParm.put("type_id", "" + mVideoType);
            mapParm.put("title", meEt_title.getText().toString());
            mapParm.put("desc", meEt_title.getText().toString());
            mapParm.put("file_id", fileId);
            if (mMusicId != -1) {
                mapParm.put("music", "" + mMusicId);
            }
            okHttpClient.post("https://api.example/api/video/create", mapParm, new BjOkHttpClient.IBjOkHttpCallback() {
                @Override
                public void success(Response response) throws IOException {
                    // Only code 1 means that the video was created.
                    if (!OkHttpUtils.isSuccess(response.body().string())) {
                        mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
                        return;
                    }
                    // The dialog must be shown from the main thread, so the success path switches
                    // there before posting the event and opening it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A publish the user has left shows no dialog on the closed screen.
                            if (isFinishing()) {
                                return;
                            }
                            // The MainActivity below closes: the dialog opens a new one.
                            EventBus.getDefault().post(new CloseActivityEvent());
                            showUploadDialog();
                        }
                    });
                }

                @Override
                public void failed(IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows UploadDialog with this activity as its listener, so its button reaches click(); the
     * width is then set to 80% of the display, so a 1080 px display gives 864.
     */
    private void showUploadDialog() {
        UploadDialog uploadDialog = new UploadDialog(this,this);
        uploadDialog.show();
        WindowManager.LayoutParams params = uploadDialog.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        params.width = (int) (display.getWidth()*0.8);
        uploadDialog.getWindow().setAttributes(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters from the application context, where the receiver was registered, then runs
     * deleteCache, so cached files are removed only when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetchangeReceiver != null) {
            getApplicationContext().unregisterReceiver(mNetchangeReceiver);
        }
        deleteCache();
    }

    /**
     * On each connectivity change it checks the network and, if none is available, replaces the
     * progress text with the disconnect message; a regained network changes nothing.
     */
    public class NetchangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (!TCUtils.isNetworkAvailable(TCVideoPublisherActivity.this)) {
                    mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed));
                }
            }
        }
    }

    /**
     * Called by VideoTypePop with the chosen category: its id becomes the create request's type_id
     * and its name replaces the category hint.
     */
    @Override
    public void onClick(VideoTypeBean typeBean) {
        mVideoType = typeBean.getId();
        mTv_video_type.setText(typeBean.getName());
    }

    /**
     * Called by the UploadDialog button before the dialog dismisses itself; it opens MainActivity
     * and finishes this screen.
     */
    @Override
    public void click() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
