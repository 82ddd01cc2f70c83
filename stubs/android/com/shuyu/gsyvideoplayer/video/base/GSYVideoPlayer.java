/*
 * Plain stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that is
 * not rebuilt here: only the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

/**
 * A player view: the thumbnail, the look (getLayoutId(), or a Play/Pause control built in code)
 * and a top bar with back, title and full-screen. A tap on the look starts the video, pauses it
 * and resumes it. Playback is timed, not decoded: the video is prepared at once and ends a few
 * seconds later, on the main looper, through the callback given to setUp.
 *
 * Full screen and the small window are copies of the player shown over the activity's content;
 * a copy shows the same playback and passes taps and pause, resume and release to its player.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    /** How long a video lasts here. */
    private static final int DURATION_MS = 3000;

    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepared = this::onPrepared;
    private final Runnable completed = this::onCompleted;

    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    private FrameLayout mThumbLayout;
    /** The Play/Pause control of the look built in code; null with a layout. */
    private TextView mStartText;

    /** For a copy: the player it shows. */
    private GSYVideoPlayer mSource;
    private GSYVideoPlayer mFullWindowPlayer;
    private GSYVideoPlayer mSmallWindowPlayer;

    private String mUrl;
    private String mTitle;
    private GSYSampleCallBack mCallBack;
    private GSYVideoProgressListener mProgressListener;
    private int mState = IDLE;
    private long mRemaining;
    private long mEndAt;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** fullFlag: this player is a full-screen or small-window copy of another. */
    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    /** The layout of the player's look; 0 for the look built in code. */
    public abstract int getLayoutId();

    /** Builds the player's views; runs from the constructor. */
    protected void init(Context context) {
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
        mThumbLayout = new FrameLayout(context);
        addView(mThumbLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View look;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            FrameLayout frame = new FrameLayout(context);
            LayoutInflater.from(context).inflate(layoutId, frame, true);
            look = frame;
        } else {
            mStartText = new TextView(context);
            mStartText.setTextColor(Color.WHITE);
            mStartText.setTextSize(18);
            mStartText.setGravity(Gravity.CENTER);
            look = mStartText;
        }
        look.setOnClickListener(v -> clickStart());
        addView(look, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mBackButton.setContentDescription("Back");
        mBackButton.setOnClickListener(v -> backFromFull());
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        mFullscreenButton.setContentDescription("Full screen");
        mFullscreenButton.setOnClickListener(v -> {
            if (!backFromFull()) {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        bar.addView(mBackButton);
        bar.addView(mTitleTextView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mFullscreenButton);
        addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        showState(IDLE);
    }

    /**
     * What to play: stops what played before and shows the new title and thumbnail. The callback
     * and the listener are told about the new video.
     */
    public void setUp(String url, String title, View thumb, GSYSampleCallBack callBack,
                      GSYVideoProgressListener progressListener) {
        release();
        mUrl = url;
        mTitle = title;
        mCallBack = callBack;
        mProgressListener = progressListener;
        mTitleTextView.setText(title);
        mThumbLayout.removeAllViews();
        if (thumb != null) {
            if (thumb.getParent() != null) {
                ((ViewGroup) thumb.getParent()).removeView(thumb);
            }
            mThumbLayout.addView(thumb, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** The full-screen copy, while it is shown; else null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return mFullWindowPlayer;
    }

    /** Shows a copy over the whole content of the activity; the system bars stay as they are. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar,
                                                    boolean statusBar) {
        if (mSource != null) {
            return mSource.startWindowFullscreen(context, actionBar, statusBar);
        }
        if (mFullWindowPlayer == null) {
            mFullWindowPlayer = openCopy(context, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mFullWindowPlayer;
    }

    /** Closes the full-screen copy; true when one was shown. */
    public boolean backFromFull() {
        if (mSource != null) {
            return mSource.backFromFull();
        }
        if (mFullWindowPlayer == null) {
            return false;
        }
        removeFromParent(mFullWindowPlayer);
        mFullWindowPlayer = null;
        return true;
    }

    /** Shows a copy of the given size at the bottom right of the activity's content. */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        if (mSmallWindowPlayer == null) {
            mSmallWindowPlayer = openCopy(getContext(), new FrameLayout.LayoutParams(size.x, size.y,
                    Gravity.BOTTOM | Gravity.END));
        }
        return mSmallWindowPlayer;
    }

    public void hideSmallVideo() {
        if (mSmallWindowPlayer != null) {
            removeFromParent(mSmallWindowPlayer);
            mSmallWindowPlayer = null;
        }
    }

    /** Whether the player follows a scrolling list; each player here stays where it is. */
    public void setLinkScroll(boolean linkScroll) {
    }

    public void onVideoPause() {
        if (mSource != null) {
            mSource.onVideoPause();
            return;
        }
        if (mState == PLAYING) {
            handler.removeCallbacks(completed);
            mRemaining = Math.max(0, mEndAt - SystemClock.uptimeMillis());
            setState(PAUSED);
        }
    }

    public void onVideoResume() {
        if (mSource != null) {
            mSource.onVideoResume();
            return;
        }
        if (mState == PAUSED) {
            setState(PLAYING);
            scheduleEnd();
        }
    }

    /** Stops playback and closes the copies. */
    public void release() {
        if (mSource != null) {
            mSource.release();
            return;
        }
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(completed);
        backFromFull();
        hideSmallVideo();
        setState(IDLE);
    }

    private void clickStart() {
        if (mSource != null) {
            mSource.clickStart();
        } else if (mState == PLAYING) {
            onVideoPause();
        } else if (mState == PAUSED) {
            onVideoResume();
        } else if (!TextUtils.isEmpty(mUrl)) {
            mRemaining = DURATION_MS;
            setState(PLAYING);
            handler.post(prepared);
            scheduleEnd();
        }
    }

    private void scheduleEnd() {
        mEndAt = SystemClock.uptimeMillis() + mRemaining;
        handler.postDelayed(completed, mRemaining);
    }

    private void onPrepared() {
        progress(0);
        if (mCallBack != null) {
            mCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    private void onCompleted() {
        setState(IDLE);
        progress(DURATION_MS);
        if (mCallBack != null) {
            mCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    /** Nothing is buffered here: the whole video counts as loaded. */
    private void progress(int position) {
        if (mProgressListener != null) {
            mProgressListener.onProgress(position * 100 / DURATION_MS, 100, position, DURATION_MS);
        }
    }

    private void setState(int state) {
        mState = state;
        showState(state);
        if (mFullWindowPlayer != null) {
            mFullWindowPlayer.showState(state);
        }
        if (mSmallWindowPlayer != null) {
            mSmallWindowPlayer.showState(state);
        }
    }

    /** The thumbnail shows until the video starts and again when it has ended. */
    private void showState(int state) {
        mThumbLayout.setVisibility(state == IDLE ? VISIBLE : GONE);
        if (mStartText != null) {
            mStartText.setText(state == PLAYING ? "Pause" : "Play");
        }
    }

    /**
     * A new player of this class, made with its (Context, Boolean) constructor or else its
     * (Context) one, added to the activity's content. Null when the context has no activity.
     */
    private GSYVideoPlayer openCopy(Context context, FrameLayout.LayoutParams params) {
        Activity activity = activityOf(context);
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        GSYVideoPlayer copy;
        try {
            try {
                copy = getClass().getConstructor(Context.class, Boolean.class)
                        .newInstance(activity, true);
            } catch (NoSuchMethodException e) {
                copy = getClass().getConstructor(Context.class).newInstance(activity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName()
                    + " needs a public (Context, Boolean) or (Context) constructor", e);
        }
        copy.mSource = this;
        copy.mTitleTextView.setText(mTitle);
        copy.showState(mState);
        content.addView(copy, params);
        return copy;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void removeFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
