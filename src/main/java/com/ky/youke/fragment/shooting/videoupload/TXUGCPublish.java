/*
 * publishVideo first checks that the video file exists. It then builds the multipart form, wraps
 * it so every write to the connection posts progress, and queues the call. OkHttp's callbacks turn
 * into a retCode through postComplete. Both reports go through a main-looper handler and are
 * dropped once mCanceled is set. canclePublish sets that flag and cancels the stored call.
 */
package com.ky.youke.fragment.shooting.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ky.youke.app.Constant;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the video, and the cover when there is one, to the app's video upload path in one
 * multipart POST. It does not create the video record: the caller does that after a retCode of 0.
 * Progress and the result are reported on the main thread.
 */
public class TXUGCPublish {
    private static final int ERR_FILE_NOT_EXIST = 1;   // 视频文件不存在
    private static final int ERR_UPLOAD_FAILED = 2;    // 网络失败或服务器未返回成功

    /**
     * Posting here moves every listener call off OkHttp's threads and onto the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;
    /**
     * Holds only the most recent call; canclePublish cancels this one.
     */
    private Call mCall;
    /**
     * Read when each posted runnable runs, not when it is posted. A report queued before
     * canclePublish is therefore still suppressed if it runs afterwards.
     */
    private boolean mCanceled = false;

    /**
     * The upload needs neither the context nor the user id.
     */
    public TXUGCPublish(Context context, String userId) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /**
     * Returns 0 when the upload has started. A missing video file returns ERR_FILE_NOT_EXIST and is
     * also reported through onPublishComplete.
     */
    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        // Reset so that a publish started after a cancel reports again.
        mCanceled = false;
        // A null or empty path, a missing file and a directory all fail here.
        File videoFile = TextUtils.isEmpty(param.videoPath) ? null : new File(param.videoPath);
        if (videoFile == null || !videoFile.isFile()) {
            // The listener hears about this later, on the main thread, even though the code is
            // also returned at once.
            postComplete(ERR_FILE_NOT_EXIST, "video file not found: " + param.videoPath);
            return ERR_FILE_NOT_EXIST;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", videoFile.getName(), RequestBody.create(MediaType.parse("video/*"), videoFile));
        // The cover is optional. A cover path that is not a file is skipped without error, and the
        // video is still sent.
        if (!TextUtils.isEmpty(param.coverPath)) {
            File coverFile = new File(param.coverPath);
            if (coverFile.isFile()) {
                builder.addFormDataPart("cover", coverFile.getName(), RequestBody.create(MediaType.parse("image/*"), coverFile));
            }
        }
        // Only null leaves out the "sign" part; an empty signature is still sent.
        if (param.signature != null) {
            builder.addFormDataPart("sign", param.signature);
        }

        // A new client for each publish, with two-minute connect and read timeouts. The write
        // timeout keeps OkHttp's default.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();
        Request request = new Request.Builder()
                .post(new CountingRequestBody(builder.build()))
                .url("https://api.video.example" + Constant.POST_UPLOAD_VIDEO)
                .build();
        mCall = okHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e.toString() starts with the exception's class name, e.g. java.net.ConnectException.
                postComplete(ERR_UPLOAD_FAILED, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read whatever the HTTP status is. Example: a 502 answer with an HTML page fails
                // JSON parsing and reports "upload failed: HTTP 502".
                String result = response.body().string();
                try {
                    // The same answer the callers read from this path: status 1 is success.
                    JSONObject root = new JSONObject(result);
                    // optInt gives 0 when status is missing, so a missing status counts as a
                    // failure. A missing msg yields the text "upload failed: ".
                    if (root.optInt("status") == 1) {
                        postComplete(0, "success");
                    } else {
                        postComplete(ERR_UPLOAD_FAILED, "upload failed: " + root.optString("msg"));
                    }
                } catch (JSONException e) {
                    postComplete(ERR_UPLOAD_FAILED, "upload failed: HTTP " + response.code());
                }
            }
        });
        // Zero only means the call is queued; the real outcome comes through onPublishComplete.
        return 0;
    }

    /**
     * Stops the upload. Nothing is reported after this.
     */
    public void canclePublish() {
        // Set before the call is cancelled, because OkHttp then calls onFailure for the cancelled
        // call, and that report must be suppressed.
        mCanceled = true;
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    private void postComplete(final int retCode, final String descMsg) {
        // The result object is built and delivered on the main thread. Only retCode and descMsg
        // are filled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCanceled || mListener == null) {
                    return;
                }
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                result.retCode = retCode;
                result.descMsg = descMsg;
                mListener.onPublishComplete(result);
            }
        });
    }

    private void postProgress(final long uploadBytes, final long totalBytes) {
        // One post per write to the connection, so a large file produces many progress callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCanceled || mListener == null) {
                    return;
                }
                mListener.onPublishProgress(uploadBytes, totalBytes);
            }
        });
    }

    /**
     * Counts the bytes of the wrapped body as OkHttp writes them to the connection.
     */
    private class CountingRequestBody extends RequestBody {
        private RequestBody mBody;

        CountingRequestBody(RequestBody body) {
            mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The size of the whole multipart body, with the boundaries included. Every progress
            // report uses this as the total.
            final long totalBytes = contentLength();
            // Bytes are counted as the buffer passes them on to the real connection sink, so the
            // count follows what has actually been handed to OkHttp.
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long mUploadBytes = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Counted after super.write returns, so progress never runs ahead of the bytes
                    // written. Example: for a 1,000,000-byte body the reports climb to (1000000,
                    // 1000000).
                    mUploadBytes += byteCount;
                    postProgress(mUploadBytes, totalBytes);
                }
            });
            mBody.writeTo(countingSink);
            // Without this flush the last bytes would stay in countingSink. The request would be
            // cut short and the final progress would never reach totalBytes.
            countingSink.flush();
        }
    }
}
