/*
 * Plays one video, whose URL comes from the "videoUrl" intent extra, in the layout's cloud video
 * view, starting on its own and looping. onCreate must read the URL before initPlayer, because
 * startPlay uses it, and it then registers a call-state listener that pauses playback while a call
 * rings or is answered. onDestroy stops the player and unregisters that listener again.
 */
package com.ky.youke.activity.homepage;

import android.app.Service;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class SearchPlayVidoActivity extends BaseActivity implements ITXVodPlayListener {
    ImageView mBack;
    TXCloudVideoView mVideoView;
    TXVodPlayer mTXVodPlayer;
    TXPhoneStateListener mPhoneListener;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String mVideoUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_play_video);
        initView();
        mVideoUrl = getIntent().getStringExtra("videoUrl");
        initPlayer();
        initPhoneListener();
    }

    @Override
    public void initView() {
        mVideoView = findViewById(R.id.player_cloud_view);
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPlayer() {
        mTXVodPlayer = new TXVodPlayer(this);
        mTXVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        //播放器按视频比例适配
        mTXVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        //设置播放回调
        mTXVodPlayer.setVodListener(this);
        TXVodPlayConfig config = new TXVodPlayConfig();
        //设置边下边播目录
        config.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        //设置边下边播文件的个数
        config.setMaxCacheItems(5);
        mTXVodPlayer.setConfig(config);

        //自动播放
        mTXVodPlayer.setAutoPlay(true);
        //循环播放
        mTXVodPlayer.setLoop(true);
        mTXVodPlayer.setPlayerView(mVideoView);
        mTXVodPlayer.startPlay(mVideoUrl);
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle status) {
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int i, Bundle bundle) {

    }

    //绑定电话监听
    private void initPhoneListener() {
        // Reuses an existing listener so that repeated calls register the same object.
        if (mPhoneListener == null) {
            mPhoneListener = new TXPhoneStateListener(this);
        }
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void pausePlay() {
        mTXVodPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTXVodPlayer.stopPlay(false);
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Service.TELEPHONY_SERVICE);
        // LISTEN_NONE unregisters the listener, so no call events reach this activity after it is
        // destroyed.
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
    }

    static class TXPhoneStateListener extends PhoneStateListener {
        /**
         * Held weakly so that the listener, which is registered with the system telephony service,
         * does not keep a destroyed activity alive; callbacks return early once it has been
         * collected.
         */
        WeakReference<SearchPlayVidoActivity> mWefActivity;

        public TXPhoneStateListener(SearchPlayVidoActivity activity) {
            mWefActivity = new WeakReference<>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            SearchPlayVidoActivity activity = mWefActivity.get();
            if (null == activity) {
                return;
            }
            //来电暂停视频播放。
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                activity.pausePlay();
            }
        }
    }

}
