/*
 * Turns a raw List into list rows: getCount and getItem read the list and fall back to 0 rows and
 * null when it is null. getView inflates the search-user row layout and keeps its child views in a
 * DynamicHolder stored as the row's tag, so a recycled row skips the lookups.
 */
package com.ky.youke.activity.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;

import java.util.List;

public class SearchDynamicAdapter extends BaseAdapter {

    private List mData;

    private Context mContext;

    public SearchDynamicAdapter(Context context, List data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only a null list is guarded; a position outside 0..size-1 on a non-null list still
        // throws.
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicHolder holder;
        RelativeLayout view;
        // No row to recycle: inflate a new one and find each child once; with a null parent the
        // root's layout params are not taken from a parent.
        if (convertView == null) {
            view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_search_user_item, null);
            holder = new DynamicHolder();
            /*头像*/
            holder.mIvAvatar = view.findViewById(R.id.userIcon_mine);
            /*名称*/
            holder.mTvUserName = view.findViewById(R.id.tv_userName_mine);
            /*id*/
            holder.mTvId = view.findViewById(R.id.tv_id_value);
            /*粉丝数*/
            holder.mTvFansNum = view.findViewById(R.id.tv_fans_num_value);
            /*关注按钮*/
            holder.mLlFollow = view.findViewById(R.id.ll_follow);
            /*取消关注*/
            holder.mIvFollow = view.findViewById(R.id.iv_follow);
            /*关注文字*/
            holder.mTvFollow = view.findViewById(R.id.tv_follow);

            view.setTag(holder);
        } else {
            // Recycled row: its holder was attached by setTag when the row was first inflated.
            view = (RelativeLayout) convertView;
            holder = (DynamicHolder) convertView.getTag();
        }

        return view;
    }



    /**
     * Per-row cache of the child views found in getView.
     */
    class DynamicHolder {
        //头像
        private CircularImageView mIvAvatar;
        //名称
        private TextView mTvUserName;
        //id
        private TextView mTvId;
        //粉丝数
        private TextView mTvFansNum;
        //关注按钮
        private LinearLayout mLlFollow;
        //取消关注
        private ImageView mIvFollow;
        //关注文字
        private TextView mTvFollow;

    }
}
