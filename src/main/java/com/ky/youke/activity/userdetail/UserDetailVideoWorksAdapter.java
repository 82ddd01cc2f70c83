/*
 * Video grid adapter. It concatenates the data of the video pages held by UserDataManager when
 * constructed and again in notifyDataChange, then binds each video's cover image and description.
 * Tapping a cover reads the current user info from the manager at click time and opens
 * PlayVideoActivity with the video and that info as extras.
 */
package com.ky.youke.activity.userdetail;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.youke.R;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest;
import com.ky.youke.fragment.follow.PlayVideoActivity;
import com.ky.youke.utils.GlideImageLoader;

import java.util.ArrayList;

public class UserDetailVideoWorksAdapter extends RecyclerView.Adapter<UserDetailVideoWorksAdapter.MyHolder> {

    private Context mContext;
    /**
     * Flattened videos backing the grid; it is rebuilt whole by notifyDataChange.
     */
    private ArrayList<UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo> mUserVideoList = new ArrayList<>();

    private GlideImageLoader imageLoader = new GlideImageLoader();


    public UserDetailVideoWorksAdapter(Context context) {
        mContext = context;
        UserDataManager instance = UserDataManager.getInstance();
        mUserVideoList.clear();
        ArrayList<UserInfoRequest.UserWholeInfo.UserVideoPage> userVideoPages = instance.getUserVideo();
        //取出Video list
        ArrayList<UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo> dynamicListTemp = new ArrayList<>();
        // A null page list leaves the grid empty instead of failing.
        if (userVideoPages != null) {
            for (UserInfoRequest.UserWholeInfo.UserVideoPage userVideoPage : userVideoPages) {
                dynamicListTemp.addAll(userVideoPage.getData());
            }
        }
        mUserVideoList.addAll(dynamicListTemp);
    }

    /**
     * @explain 刷新Video数据
     */
    public void notifyDataChange() {
        UserDataManager instance = UserDataManager.getInstance();
        mUserVideoList.clear();

        ArrayList<UserInfoRequest.UserWholeInfo.UserVideoPage> userVideoPages = instance.getUserVideo();
        //取出Video list
        ArrayList<UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo> dynamicListTemp = new ArrayList<>();
        if (userVideoPages != null) {
            for (UserInfoRequest.UserWholeInfo.UserVideoPage userVideoPage : userVideoPages) {
                dynamicListTemp.addAll(userVideoPage.getData());
            }
        }
        // Logs the new total before the list is replaced.
        log("current Videos:" + dynamicListTemp.size());
        mUserVideoList.addAll(dynamicListTemp);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        log("onCreateViewHolder:");
        // A null root means the parent's layout params are not applied, so the layout manager
        // supplies defaults; the cast requires a RelativeLayout root.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_detail_video_item, null);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        log("onBindViewHolder:" + position);
        final UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo userVideo = mUserVideoList.get(position);
        // getCover() must be non-null, since it is trimmed before loading.
        imageLoader.displayImage(holder.mIvCover.getContext(), userVideo.getCover().trim(), holder.mIvCover);
        holder.mTvLovedCount.setText(userVideo.getDesc());
        // Selection lets a TextView with marquee ellipsizing scroll its text.
        holder.mTvLovedCount.setSelected(true);


        holder.mIvCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info is fetched at click time, so it reflects the manager's latest data
                // rather than that at bind time.
                UserDataManager instance = UserDataManager.getInstance();
                UserInfoRequest.UserWholeInfo.UserInfo userInfo = instance.getUserInfo();
                go2PlayVideoActivity(userVideo, userInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        log("currentItemCount:" + mUserVideoList.size());
        return mUserVideoList.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        public ImageView mIvCover;
        public VideoView mVideoView;
        public TextView mTvLovedCount;
        public ImageView mIvLoved;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            // Each id must exist in user_detail_video_item; otherwise findViewById returns null.
            mIvCover = itemView.findViewById(R.id.user_detail_item_video_imageCover);
            mTvLovedCount = itemView.findViewById(R.id.user_detail_item_video_tv_lovedCount);
            mVideoView = itemView.findViewById(R.id.user_detail_item_video_videoView);
        }
    }


    private void log(String msg) {
        Log.d("UserDetailVideoWorksAd", msg);
    }

    /**
     * Both objects must be Serializable or Parcelable to go into the Intent, and mContext must be
     * an Activity context to start the screen without a new-task flag.
     */
    public void go2PlayVideoActivity(UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo userVideo, UserInfoRequest.UserWholeInfo.UserInfo userInfo) {
        Intent intent = new Intent(mContext, PlayVideoActivity.class);
        intent.putExtra("userVideo", userVideo);
        intent.putExtra("userInfo", userInfo);
        mContext.startActivity(intent);
    }
}
