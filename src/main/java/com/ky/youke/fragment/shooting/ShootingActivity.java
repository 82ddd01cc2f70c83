package com.ky.youke.fragment.shooting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ky.youke.fragment.shooting.videopublish.TCVideoPublisherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍摄视频：交给系统相机录制，录完后带着视频和封面打开发布页面
 */
public class ShootingActivity extends Activity {
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    private static final String KEY_VIDEO_PATH = "videoPath";

    private String mVideoPath;      // 相机写入的视频文件
    private int mRotation = 0;      // 视频旋转角度，来自视频本身

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the camera is already open and its answer will come to this instance.
        if (savedInstanceState != null) {
            mVideoPath = savedInstanceState.getString(KEY_VIDEO_PATH);
            return;
        }

        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        File videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        mVideoPath = videoFile.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera gets a content URI from the app's FileProvider: a file URI may not leave the
        // app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", videoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VIDEO_PATH, mVideoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, TCVideoPublisherActivity.class);
            intent.putExtra("path", mVideoPath);
            String coverPath = saveCover();
            if (!TextUtils.isEmpty(coverPath)) {
                intent.putExtra("coverpath", coverPath);
            }
            intent.putExtra("rotation", mRotation);
            // 系统相机不带背景音乐
            intent.putExtra("music_id", -1);
            // The files were made for this publish only, so the publisher deletes them when done.
            intent.putExtra("nocache", true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Saves the first frame next to the video as a JPEG and returns its path, or null when the
     * video gives no frame. Also reads the rotation the video records.
     */
    private String saveCover() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(mVideoPath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotation)) {
                mRotation = Integer.parseInt(rotation);
            }
            bitmap = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }

        File coverFile = new File(mVideoPath.substring(0, mVideoPath.lastIndexOf('.')) + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(coverFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return coverFile.getAbsolutePath();
    }
}
