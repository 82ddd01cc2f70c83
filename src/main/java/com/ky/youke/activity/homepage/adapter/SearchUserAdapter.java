/*
 * Shows searched users as rows with avatar, nickname, id, fan count and a follow toggle, and sends
 * follow requests for them. A tap on the toggle calls doFollow, which posts the request from a new
 * thread, and redraws the row in its flipped state. The network callback hands the outcome to the
 * handler: on failure it flips the matching users back and redraws, and on success it posts a
 * FocusChangedEvent through EventBus. getView, the click listeners and the handler all read and
 * change the same beans in mData in place.
 */
package com.ky.youke.activity.homepage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.search.SearchUserBean;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SearchUserAdapter extends BaseAdapter {

    private List<SearchUserBean> mData;
    private Context mContext;

    private GlideImageLoader mImageLoader;

    /**
     * Takes an unchecked List and keeps it as List<SearchUserBean>, so a wrong element type only
     * fails when getView reads a bean.
     */
    public SearchUserAdapter(Context context, List data) {
        this.mData = data;
        mImageLoader = new GlideImageLoader();
        this.mContext = context;
    }

    /**
     * Only swaps the reference; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setData(List<SearchUserBean> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserHolder holder;
        RelativeLayout view;
        if (convertView == null) {
            view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_search_user_item, null);
            holder = new UserHolder();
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
            view = (RelativeLayout) convertView;
            holder = (UserHolder) convertView.getTag();
        }

        // Clearing first stops a recycled row from showing the previous user's avatar while the
        // new image loads.
        holder.mIvAvatar.setImageDrawable(null);
        mImageLoader.displayImage(mContext, mData.get(position).getAvatar(), holder.mIvAvatar);
        holder.mTvUserName.setText(mData.get(position).getNickname());
        holder.mTvId.setText(mData.get(position).getUnique_id());
        // Appending an empty string makes a String, so the CharSequence overload of setText is
        // called.
        holder.mTvFansNum.setText(mData.get(position).getNum() + "");

        //is_follow
        if (mData.get(position).getIs_follow() == 1) {
            // Followed state (is_follow 1): gray button, 取消关注 text and the icon shown; the else
            // branch draws every other value as not followed.
            holder.mLlFollow.setBackgroundColor(mContext.getResources().getColor(R.color.colorGray5));
            holder.mTvFollow.setText("取消关注");
            holder.mIvFollow.setVisibility(View.VISIBLE);
        } else {
            holder.mLlFollow.setBackgroundColor(mContext.getResources().getColor(R.color.user_detail_follow_color));
            holder.mTvFollow.setText("关注");
            holder.mIvFollow.setVisibility(View.GONE);
        }
        // A new listener is set on every getView call, so a recycled row acts on the position and
        // holder it shows now.
        holder.mLlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent before the row flips. The flip does not wait for the server;
                // a failure (message 4) flips it back.
                doFollow(mData.get(position).getUid() + "");

                // Flip: 1 becomes 2 and any other value becomes 1, with the same colors and text
                // as the binding above.
                if (mData.get(position).getIs_follow() == 1) {
                    mData.get(position).setIs_follow(2);
                    holder.mLlFollow.setBackgroundColor(mContext.getResources().getColor(R.color.user_detail_follow_color));
                    holder.mTvFollow.setText("关注");
                    holder.mIvFollow.setVisibility(View.GONE);
                } else {
                    mData.get(position).setIs_follow(1);
                    holder.mLlFollow.setBackgroundColor(mContext.getResources().getColor(R.color.colorGray5));
                    holder.mTvFollow.setText("取消关注");
                    holder.mIvFollow.setVisibility(View.VISIBLE);
                }
            }
        });


        return view;
    }

    private void doFollow(String touid) {
        new Thread() {
            public void run() {
                super.run();
                // The current user's id comes from SpUtils, with -1 when none is stored; both ids
                // are sent as form fields uid and id.
                int uid = (int) SpUtils.get(mContext, "id", -1);
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", "" + uid));
                list.add(new RequestParams("id", touid));
                OkHttpUtils.doPost("https://app.example" + Constant.POST_USER_FOLLOW_NEW, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendMessage(handler.obtainMessage(4, touid));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the callback thread; only the resulting string
                        // goes through the handler. A reply without code 1 counts as a failure.
                        String result = response.body().string();
                        if (!OkHttpUtils.isSuccess(result)) {
                            // Reuses the failure path with a null exception, so an unsuccessful
                            // reply also sends message 4 with touid.
                            onFailure(call, null);
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        // arg1 carries the target id as an int for the event; obj holds the reply
                        // text, which handleMessage does not read.
                        msg.arg1 = Integer.parseInt(touid);
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the adapter. What 5 is for: a reply with code 1 posts a FocusChangedEvent; failure (4)
     * flips the follow state of that user back and redraws.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    if (mData != null) {
                        for (SearchUserBean bean : mData) {
                            // msg.obj is the touid string; every bean whose uid text equals it is
                            // flipped back, e.g. a user set from 1 to 2 on the click returns to 1.
                            if (msg.obj.equals(bean.getUid() + "")) {
                                bean.setIs_follow(bean.getIs_follow() == 1 ? 2 : 1);
                            }
                        }
                        // Redraw so visible rows show the restored state.
                        notifyDataSetChanged();
                    }
                    break;
                case 5:
                    // The event carries the value 1 and the target uid as its public uid for
                    // EventBus subscribers.
                    FocusChangedEvent event = new FocusChangedEvent(1);
                    event.setPublicUid(msg.arg1);
                    EventBus.getDefault().post(event);

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Holds the row's child views, found once in getView and kept in the row's tag.
     */
    class UserHolder {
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
