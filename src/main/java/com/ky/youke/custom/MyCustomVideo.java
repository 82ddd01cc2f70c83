/*
 * Video player built on StandardGSYVideoPlayer that inflates the custom_video_ui layout and keeps
 * a reference to its start view. When the player switches to full screen, it sets the play_fill
 * image on the new player's start button.
 */
package com.ky.youke.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ky.youke.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class MyCustomVideo extends StandardGSYVideoPlayer {

    public MyCustomVideo(Context context) {
        super(context);
    }

    public MyCustomVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    private String TAG = "MyCustomVide";

    ImageView imageView;

    @Override
    protected void init(Context context) {
        super.init(context);
        // The layout from getLayoutId must contain an ImageView with id start. Otherwise imageView
        // is null and setStartImg throws.
        imageView = findViewById(R.id.start);
    }

    public void setStartImg() {
        imageView.setImageResource(R.drawable.play_fill);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        // The cast expects the full-screen player to be a MyCustomVideo and throws
        // ClassCastException otherwise. It calls setStartImg on that new player, not on this one.
        MyCustomVideo videoPlayer = (MyCustomVideo) gsyBaseVideoPlayer;
        videoPlayer.setStartImg();
        return gsyBaseVideoPlayer;
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_video_ui;
    }
}
