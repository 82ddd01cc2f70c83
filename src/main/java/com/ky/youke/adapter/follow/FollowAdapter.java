/*
 * Shows the follow list in a RecyclerView: onCreateViewHolder inflates follow_list_item, whose
 * root must be a RelativeLayout, and HolderView finds the cover, avatar, name and root views once.
 * onBindViewHolder loads the cover and avatar through Glide with one shared set of request
 * options, sets the nickname, and sends a tap on the item root to OnRvItemClickListener with that
 * row's bean. setData swaps the list without notifying, so the caller has to refresh the view.
 */
package com.ky.youke.adapter.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;

import java.util.List;

/**
 * 关注列表adapter
 */
public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.HolderView> {
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<FollowVideoBean> mData;
    private Context mContext;
    private RequestOptions mOptions;
    private OnRvItemClickListener mListener;

    /**
     * Supplied by the owner; it is called with the bean of the tapped row.
     */
    public interface OnRvItemClickListener {
        public void itemClick(FollowVideoBean bean);
    }

    public FollowAdapter(Context context, List<FollowVideoBean> datas, OnRvItemClickListener listener) {
        mData = datas;
        mContext = context;
        mListener = listener;
        // Built once and reused for every load: the loading drawable shows while fetching and
        // load_fail on error.
        mOptions = new RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.load_fail);
    }

    /**
     * Only the reference changes; no notify call is made here.
     */
    public void setData(List<FollowVideoBean> data) {
        mData = data;
    }


    @Override
    public void onBindViewHolder(@NonNull FollowAdapter.HolderView holder, int position) {
        String coverUrl = mData.get(position).getCover();
        // Only non-empty URLs are trimmed; a null or empty URL goes to Glide unchanged.
        if (!TextUtils.isEmpty(coverUrl)) {
            coverUrl = coverUrl.trim();
        }
        String avatarUrl = mData.get(position).getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = avatarUrl.trim();
        }
        Glide.with(mContext).load(coverUrl).apply(mOptions).into(holder.ivCoverUrl);
        Glide.with(mContext).load(avatarUrl).apply(mOptions).into(holder.ivAvatar);
        holder.tvUserName.setText(mData.get(position).getNickname());

        // A new listener is set on every bind and replaces the one left from the holder's earlier
        // use.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(mData.get(position));
            }
        });
    }

    @NonNull
    @Override
    public FollowAdapter.HolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the XML root's layout attributes are not resolved
        // against the RecyclerView.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.follow_list_item, null);
        FollowAdapter.HolderView holderView = new FollowAdapter.HolderView(view);
        return holderView;
    }

    @Override
    public int getItemCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the row positions.
        return position;
    }


    /**
     * Inner holder that keeps the four views looked up once per inflated row.
     */
    class HolderView extends RecyclerView.ViewHolder {
        public ImageView ivCoverUrl;//视频封面
        public CircularImageView ivAvatar;//头像
        public TextView tvUserName;//用户昵称
        public RelativeLayout rl;


        public HolderView(@NonNull View itemView) {
            super(itemView);
            ivCoverUrl = itemView.findViewById(R.id.iv_cover);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvUserName = itemView.findViewById(R.id.tv_userName);
            rl = itemView.findViewById(R.id.rl_item);

        }
    }
}
