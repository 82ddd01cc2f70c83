/*
 * Lets the user give a local video a title and a category, then publish it. onCreate reads the
 * video path from the intent and fetches the category list. The publish button checks the form,
 * then sends the file as a multipart POST on a worker thread. The replies come back to mHandler as
 * Message codes and are parsed on the main thread. A good upload reply yields a file id, which
 * UploadUGCVideo sends to the create endpoint; on success it posts a CloseActivityEvent and shows
 * a dialog that leads to MainActivity. A second path, fetchSignature then startPublish, saves a
 * cover frame and hands the video and cover to TXUGCPublish, whose listener callbacks show
 * progress and completion.
 */
package com.ky.youke.activity.poslocalvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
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
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.MainActivity;
import com.ky.youke.R;
import com.ky.youke.adapter.video.IVideoTypePopListener;
import com.ky.youke.app.Constant;
import com.ky.youke.event.CloseActivityEvent;
import com.ky.youke.fragment.shooting.common.utils.TCUtils;
import com.ky.youke.fragment.shooting.videopublish.UploadDialog;
import com.ky.youke.fragment.shooting.videopublish.VideoTypeBean;
import com.ky.youke.fragment.shooting.videoupload.TXUGCPublish;
import com.ky.youke.fragment.shooting.videoupload.TXUGCPublishTypeDef;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.popupwindow.VideoTypePop;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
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

public class PostLocalVideoActivity extends Activity implements View.OnClickListener, IVideoTypePopListener, TXUGCPublishTypeDef.ITXVideoPublishListener, UploadDialog.OnJYItemClickListener {
    private TextView mTvProgress;
    private TXUGCPublish mVideoPublish = null;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarLarge;

    private TextView mTv_video_type;

    private TitleBar mTitleBar;

    private RelativeLayout mLl_video_type;
    private RelativeLayout mLl_video_content;
    private EditText meEt_title;
    private TextView mTv_public;

    private String mUploadFileId;

    private boolean mDisableCache;
    private TextView mTvUploadTip;
    private RelativeLayout mLayoutResult;

    /**
     * Stays -1 until a category is picked in the pop; publishVideo refuses to go on while it is
     * -1, and UploadUGCVideo sends it as type_id.
     */
    private int mVideoType = -1;
    /**
     * Holds only the categories whose is_show is 1. parseTypeData appends to it, so every fetch
     * that succeeds adds its entries to those already here.
     */
    private List<VideoTypeBean> mTypeList = new ArrayList<>();

    /**
     * Message codes that worker and callback threads send to mHandler, so that all parsing, toasts
     * and view changes happen where the handler runs.
     */
    private final int MSG_GET_TYPE_SUCCESS = 100;
    private final int MAG_GET_TYPE_FAIL = 101;
    private final int MSG_FILE_NOT_EXIST = 102;
    private final int MSG_FILE_UPLOAD_SUCCESS = 103;
    private final int MSG_FILE_UPLOAD_FAIL = 104;
    /**
     * Built while the activity is being created, so it binds to the main looper; this is why
     * network callbacks hand their results to it instead of touching views.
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
                parseTypeData(msg.obj.toString());
            } else if (MAG_GET_TYPE_FAIL == msg.what) {
                Toast.makeText(PostLocalVideoActivity.this, "获取视频类型失败，请重试", Toast.LENGTH_LONG).show();
            } else if (MSG_FILE_NOT_EXIST == msg.what || MSG_FILE_UPLOAD_FAIL == msg.what) {
                Toast.makeText(PostLocalVideoActivity.this, "上传失败，请重试",Toast.LENGTH_LONG).show();
                // A missing file and a failed upload both bring the form back, so the user can
                // press publish again.
                reuploadLoad();
            } else if (MSG_FILE_UPLOAD_SUCCESS == msg.what) {
                String resStr = (String) msg.obj;
                parseUploadData(resStr);
            }
        }
    };
    /**
     * Read once in onCreate; both the direct upload and the TXUGCPublish path take the video from
     * this path.
     */
    private String mLocalVideoPath;

    /**
     * Binds the form views and wires the publish, category and result-layout clicks, then starts
     * the category fetch at once so the list is likely filled before the user opens the pop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_publisher2);

        // The launching intent must carry extras with a videoPath string; without extras,
        // getExtras() returns null and this line throws.
        mLocalVideoPath = getIntent().getExtras().getString("videoPath");

        meEt_title = (EditText) findViewById(R.id.et_title);

        mLl_video_type = (RelativeLayout) findViewById(R.id.ll_video_type);
        mLl_video_type.setOnClickListener(this);
        mTv_video_type = (TextView) findViewById(R.id.tv_video_type);
        mTv_public = (TextView) findViewById(R.id.tv_public);
        mTv_public.setOnClickListener(this);


        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressBarLarge =  findViewById(R.id.progressbarLarge);
        mTvUploadTip =  findViewById(R.id.tv_upload);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mLayoutResult =  findViewById(R.id.layout_publish_success);
        mLayoutResult.setOnClickListener(this);
        mLl_video_content = findViewById(R.id.ll_video_content);


        mTitleBar = (TitleBar) findViewById(R.id.tb_userMsg);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        getVideoType();
    }

    /**
     * Reads the body inside the callback and passes it as msg.obj, so the JSON parsing and the
     * list changes in parseTypeData run on the handler thread.
     */
    private void getVideoType() {
        BjOkHttpClient.getInstance().get("https://video-service.example/api/moves/videotype", new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String resStr = response.body().string();
                Message msg = Message.obtain();
                msg.what = MSG_GET_TYPE_SUCCESS;
                msg.obj = resStr;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MAG_GET_TYPE_FAIL);
            }
        });
    }

    /**
     * Handles the reply to the direct upload. A valid status-1 reply moves straight on to create
     * the video record; unparsable JSON is reported the same way as a failed upload.
     */
    private void parseUploadData(String resStr) {
        try {
            Log.i("testtest", "resStr:" + resStr);
            JSONObject root = new JSONObject(resStr);
            // Only status 1 goes on to create, with data.url as the file id; anything else is a
            // failed upload.
            if (1 == root.optInt("status")) {
                // The file id is taken from data.url and stored in mUploadFileId, which
                // onPublishComplete also reuses.
                JSONObject data = (JSONObject) root.opt("data");
                mUploadFileId = data.optString("url");
                UploadUGCVideo(mUploadFileId);
            } else {
                mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(PostLocalVideoActivity.this, "上传失败，请重试",Toast.LENGTH_LONG).show();
            reuploadLoad();
        }
    }

    /**
     * Undoes the upload view that publishVideo set: it hides both progress bars and the tip, and
     * shows the form again.
     */
    private void reuploadLoad(){
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBarLarge.setVisibility(View.INVISIBLE);
        mTvUploadTip.setVisibility(View.INVISIBLE);
        mLl_video_content.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts a category reply only when code is 1 and data is a non-empty array. Each element is
     * mapped to VideoTypeBean through Gson, and only those with is_show equal to 1 are kept.
     */
    private void parseTypeData(String resStr) {
        try {
            JSONObject root = new JSONObject(resStr);
            if (1 == root.optInt("code")) {
                JSONArray data = (JSONArray) root.opt("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = (JSONObject) data.get(i);
                        VideoTypeBean videoTypeBean = new Gson().fromJson(jsonObject.toString(), VideoTypeBean.class);
                        // For example, entries with is_show 1, 0 and 1 add two categories to the
                        // list.
                        if (1 == videoTypeBean.getIs_show()) {
                            mTypeList.add(videoTypeBean);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the category pop under the category row; the choice comes back through
     * onClick(VideoTypeBean).
     */
    private void showPop() {
        if (mTypeList.isEmpty()) {
            // The fetch runs in the background, so the pop below opens on the list as it stands
            // now, which is still empty at this point.
            getVideoType();
        }
        VideoTypePop videoTypePop = new VideoTypePop(this, this, mTypeList);
        videoTypePop.setBackground(0);
        videoTypePop.showPopupWindow(mLl_video_type);
    }


    private void back() {
        this.finish();
    }

    /**
     * One dispatcher serves every view that is registered with this listener; the result layout
     * simply closes the screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            back();
        } else if (id == R.id.layout_publish_success) {
            finish();
        } else if (id == R.id.ll_video_type) {
            showPop();
        } else if (id == R.id.tv_public) {
            publishVideo();
        }
    }


    /**
     * Checks, in order, that there is a title, that a category is chosen and that a network is up,
     * and stops at the first failure with a toast. Only then does it switch to the upload view and
     * start the upload.
     */
    private void publishVideo() {
        if (TextUtils.isEmpty(meEt_title.getText().toString())) {
            Toast.makeText(this, getString(R.string.video_input_title), Toast.LENGTH_SHORT).show();
            return;
        }
        if (-1 == mVideoType) {
            Toast.makeText(this, getString(R.string.video_input_type), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TCUtils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.tc_video_publisher_activity_no_network_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        // The thin progress bar stays hidden; the large spinner and the tip stand in for the form
        // during the upload.
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBarLarge.setVisibility(View.VISIBLE);
        mTvUploadTip.setVisibility(View.VISIBLE);
        mLl_video_content.setVisibility(View.INVISIBLE);
        uploadVideo(mLocalVideoPath);
    }

    /**
     * The file check and the request setup run on a new thread, and OkHttp delivers the reply on
     * its own callback thread. The outcome reaches the UI only as a message to mHandler.
     */
    private void uploadVideo(final String videoPath) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean fileExists = false;
                File file = null;
                try {
                    Log.i("testtest", "videoPath:" + videoPath);
                    file = new File(videoPath);
                    // A path that is missing or names a directory leaves fileExists false, and the
                    // thread returns after sending MSG_FILE_NOT_EXIST.
                    if (file.isFile() && file.exists()) {
                        fileExists = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!fileExists) {
                    mHandler.sendEmptyMessage(MSG_FILE_NOT_EXIST);
                    return;
                }

                // A client is built for each upload, with two-minute connect and read timeouts to
                // allow for large video files.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .connectTimeout(2, TimeUnit.MINUTES) // 设置连接超时时间
                        .readTimeout(2, TimeUnit.MINUTES) // 设置读取超时的值
                        .build();
                //2 RequestBody
                RequestBody fileBody = RequestBody.create(MediaType.parse("video/*"), file);
                //3 MultiPartBody
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), fileBody)
                        .build();
                //4 post请求
                Request request = new Request.Builder()
                        .post(multipartBody)
                        .url("https://video-service.example" + Constant.POST_UPLOAD_VIDEO)
                        .build();
                // enqueue returns at once; the worker thread ends here while the request goes on
                // in the background.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //上传失败回调
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
                    }

                    // Any HTTP reply counts as delivered here; whether the server took the file is
                    // decided later by the status field in parseUploadData.
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //上传成功回调
                        String resStr = response.body().string();
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_FILE_UPLOAD_SUCCESS;
                        msg.obj = resStr;
                        mHandler.sendMessage(msg);
                    }
                });
            }

        }.start();
        // The connectivity receiver is registered on the application context, so onDestroy must
        // unregister it from that same context.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (mNetchangeReceiver == null) {
            mNetchangeReceiver = new NetchangeReceiver();
        }
        getApplicationContext().registerReceiver(mNetchangeReceiver, intentFilter);
    }

    /**
     * Once set to true it is never reset in this class, so fetchSignature asks for a signature at
     * most once per activity.
     */
    private boolean mIsFetchCosSig = false;
    private String mCosSignature = null;

    /**
     * Posts the user id to the signature endpoint and stores data.sign when code is 1. It then
     * calls startPublish either way, so a reply without code 1 publishes with a null signature. A
     * failed request does nothing.
     */
    private void fetchSignature() {
        if (mIsFetchCosSig) {
            return;
        }

        mIsFetchCosSig = true;
        BjOkHttpClient bjOkHttpClient = BjOkHttpClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The user id comes from SharedPreferences through SpUtils and falls back to -1 when none
        // is saved.
        params.put("uid", (int) SpUtils.get(this, "id", -1) + "");
        bjOkHttpClient.post("https://video-service.example/api/video/getAutograph", params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                try {
                    JSONObject jb = new JSONObject(response.body().string());
                    if (1 == jb.optInt("code")) {
                        JSONObject data = (JSONObject) jb.opt("data");
                        mCosSignature = data.optString("sign");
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

    private boolean mAllDone = false;
    private String mVideoPath = null;
    private String mCoverPath = null;
    boolean mIsPlayRecordType = false;
    private int mRotation;
    private NetchangeReceiver mNetchangeReceiver = null;


    /**
     * Grabs a frame from the local video as the cover, using the frame MediaMetadataRetriever
     * picks when no time is given. It saves the frame as a JPEG with a random UUID name under
     * TXUGC on external storage and records that path in mCoverPath.
     */
    private void fetchThumbnail() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mLocalVideoPath);
        Bitmap bitmap = mmr.getFrameAtTime();
        String fileName = UUID.randomUUID().toString();
        mCoverPath = Environment.getExternalStorageDirectory() + File.separator + "TXUGC" + File.separator + fileName + ".jpg";
        saveBitmap(bitmap, mCoverPath);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. It does nothing unless external storage is
     * mounted, and it creates missing parent folders first; an IOException is logged and the file
     * may be left empty.
     */
    public void saveBitmap(Bitmap bitmap, String bitName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = new File(bitName);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                // 格式为 JPEG
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on mHandler, so the cover extraction and the publish start happen on the main thread,
     * whichever thread the signature reply came in on.
     */
    private void startPublish() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //封面
                fetchThumbnail();
                //发布
                if (mVideoPublish == null) {
                    String userName = (String) SpUtils.get(PostLocalVideoActivity.this, "nickName", "");
                    mVideoPublish = new TXUGCPublish(getApplicationContext(), userName);
                }
                // The listener is set on each call, since the publisher object is reused when it
                // already exists.
                mVideoPublish.setListener(PostLocalVideoActivity.this);

                TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                param.signature = mCosSignature;
                param.videoPath = mLocalVideoPath;
                param.coverPath = mCoverPath;
                mVideoPublish.publishVideo(param);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                if (mNetchangeReceiver == null) {
                    mNetchangeReceiver = new NetchangeReceiver();
                }
                getApplicationContext().registerReceiver(mNetchangeReceiver, intentFilter);
            }
        });
    }

    /**
     * Callback from the category pop; it stores the id that publishVideo checks and shows the
     * chosen name.
     */
    @Override
    public void onClick(VideoTypeBean videoTypeBean) {
        mVideoType = videoTypeBean.getId();
        mTv_video_type.setText(videoTypeBean.getName());
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // The percent comes from integer division, for example 512 of 2048 bytes gives 51200 /
        // 2048 = 25.
        int uploadPercent = (int) (uploadBytes * 100 / totalBytes);
        mProgressBar.setProgress(uploadPercent);
        mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_is_uploading) + uploadPercent + "%");
    }

    /**
     * A retCode of 0 moves on to create the video record. Otherwise the text of descMsg is
     * checked: an unknown host or a refused connection shows the network-lost message, and any
     * other failure shows descMsg as it is.
     */
    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        if (result.retCode != 0) {
            String msg = "视频发布失败" + "onPublishComplete:" + result.descMsg;
        }
        if (result.retCode == 0) {
            UploadUGCVideo(mUploadFileId);
        } else if (result.descMsg.contains("java.net.UnknownHostException") || result.descMsg.contains("java.net.ConnectException")) {
            mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed));
        } else {
            mTvProgress.setText(result.descMsg);
        }
    }

    /**
     * 上传UGC视频
     */
    private void UploadUGCVideo(String fileId) {
        // Creates the video record on the server from a file id. The description repeats the
        // title, and a failed request or a reply that is not a success sends MSG_FILE_UPLOAD_FAIL.
        try {
            BjOkHttpClient bjOkHttpClient = BjOkHttpClient.getInstance();
            Map<String, String> params = new HashMap<>();
            // The user id defaults to -1 here too, so it is sent as "-1" when none is saved.
            params.put("uid", (int) SpUtils.get(this, "id", -1) + "");
            params.put("type_id", "" + mVideoType);
            params.put("title", meEt_title.getText().toString());
            params.put("desc", meEt_title.getText().toString());
            params.put("file_id", fileId);
            bjOkHttpClient.post("https://video-service.example/api/video/create", params, new BjOkHttpClient.IBjOkHttpCallback() {
                @Override
                public void success(Response response) throws IOException {
                    // Only code 1 means that the video was created.
                    if (!OkHttpUtils.isSuccess(response.body().string())) {
                        mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
                        return;
                    }
                    // runOnUiThread makes sure the event post and the dialog happen on the main
                    // thread, whatever thread the callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A publish the user has left shows no dialog on the closed screen.
                            if (isFinishing()) {
                                return;
                            }
                            EventBus.getDefault().post(new CloseActivityEvent());
                            showUploadDialog();
                        }
                    });
                }

                @Override
                public void failed(IOException e) {
                    mHandler.sendEmptyMessage(MSG_FILE_UPLOAD_FAIL);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog must be shown before its window attributes are read and resized. Its width
     * becomes 80% of the display width, for example 1080 pixels gives 864.
     */
    private void showUploadDialog() {
        UploadDialog customDialog = new UploadDialog(this, this);
        customDialog.show();
        WindowManager.LayoutParams layoutParams = customDialog.getWindow().getAttributes();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        double width = display.getWidth(); // 屏幕宽度(像素)
        layoutParams.width = (int) (width * 0.8);//改变Dialog的大小
        customDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Called from the dialog's button; it opens MainActivity and closes this screen.
     */
    @Override
    public void click() {
        startActivity(new Intent(PostLocalVideoActivity.this, MainActivity.class));
        finish();
    }

    // 网络状态改变监听
    public class NetchangeReceiver extends BroadcastReceiver {
        /**
         * Only reports a lost connection in the progress text. It neither cancels nor retries the
         * upload.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (!TCUtils.isNetworkAvailable(PostLocalVideoActivity.this)) {
                    mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed));
                }
            }
        }
    }

    /**
     * The receiver exists only after a publish has started; when it does, it is unregistered from
     * the application context it was registered on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetchangeReceiver != null) {
            getApplicationContext().unregisterReceiver(mNetchangeReceiver);
        }
    }
}
