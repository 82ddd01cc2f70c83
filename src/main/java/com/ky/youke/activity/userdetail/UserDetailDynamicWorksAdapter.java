/*
 * Shows the viewed user's posts in a vertical list, built by concatenating the data of the post
 * pages held by UserDataManager, in page order. The list is built in the constructor and rebuilt
 * by notifyDataChange. onBindViewHolder fills one row per post. The like button flips the post's
 * praise flag and count in place, redraws the row at once, then posts the toggle to the server on
 * a background thread through doPrise. Server callbacks are routed to the handler as message
 * codes. Tapping the comment area copies the post into a UserCenterDynamicBean and opens
 * DynamicDetailActivity.
 */
package com.ky.youke.activity.userdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.activity.dynamic.DynamicDetailActivity;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest;
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.UserCenterDynamicBean;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.Utils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserDetailDynamicWorksAdapter extends RecyclerView.Adapter<UserDetailDynamicWorksAdapter.MyHolder> {

    /**
     * Flattened posts backing the adapter; positions passed to onBindViewHolder index straight
     * into it, and bound rows and click listeners hold these same objects.
     */
    private ArrayList<UserInfoRequest.UserWholeInfo.UserDynamicPage.UserDynamic> mUserDynamicList = new ArrayList<>();
    private GlideImageLoader imageLoader = new GlideImageLoader();

    /**
     * Created without a Looper, so it binds to the thread that builds the adapter. Code 2 is sent
     * when the request fails; code 3 carries the response body string in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    break;
                case 3:
                    String result = (String) msg.obj;
                    break;
            }

        }
    };
    private Context mContext;


    /**
     * Takes a snapshot of UserDataManager's pages at construction; for example, pages holding 3
     * and 2 posts give 5 rows, with the first page's posts at positions 0 to 2.
     */
    public UserDetailDynamicWorksAdapter(Context context) {
        mContext = context;
        UserDataManager instance = UserDataManager.getInstance();
        mUserDynamicList.clear();
        ArrayList<UserInfoRequest.UserWholeInfo.UserDynamicPage> userDynamic = instance.getUserDynamic();
        //取出Dynamic list
        ArrayList<UserInfoRequest.UserWholeInfo.UserDynamicPage.UserDynamic> dynamicListTemp = new ArrayList<>();
        if (mUserDynamicList != null) {
            // getUserDynamic() must return a non-null list here, because the loop iterates it
            // directly.
            for (UserInfoRequest.UserWholeInfo.UserDynamicPage userDynamicPage : userDynamic) {
                dynamicListTemp.addAll(userDynamicPage.getData());
            }
        }
        UserInfoRequest.UserWholeInfo.UserInfo userInfo = instance.getUserInfo();
        mUserDynamicList.addAll(dynamicListTemp);
    }

    /**
     * @explain 刷新Dynamic数据
     */
    public void notifyDataChange() {
        // Called through UserDetailPagerAdapter.notifyDataChange; it clears and refills from the
        // manager's current pages, so posts removed there disappear from the list too.
        UserDataManager instance = UserDataManager.getInstance();
        mUserDynamicList.clear();

        ArrayList<UserInfoRequest.UserWholeInfo.UserDynamicPage> userDynamic = instance.getUserDynamic();
        //取出Dynamic list
        ArrayList<UserInfoRequest.UserWholeInfo.UserDynamicPage.UserDynamic> dynamicListTemp = new ArrayList<>();
        if (mUserDynamicList != null) {
            for (UserInfoRequest.UserWholeInfo.UserDynamicPage userDynamicPage : userDynamic) {
                dynamicListTemp.addAll(userDynamicPage.getData());
            }
        }
        mUserDynamicList.addAll(dynamicListTemp);
        // The whole list is replaced, so every bound row must rebind; a ranged notify would leave
        // stale rows.
        this.notifyDataSetChanged();


    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false applies its layout params without attaching, since
        // RecyclerView attaches the row itself; the cast requires item_dynamic's root to be a
        // LinearLayout.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dynamic, parent, false);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        // Final so the click listeners can capture it; the like listener mutates this shared
        // object, so a later rebind shows the toggled state.
        final UserInfoRequest.UserWholeInfo.UserDynamicPage.UserDynamic userDynamic = mUserDynamicList.get(position);

        imageLoader.displayImage(holder.mAvatar.getContext(), userDynamic.getAvatar(), holder.mAvatar);
        holder.mUserName.setText(userDynamic.getUsername());
        holder.mTime.setText(userDynamic.getDate());
        holder.mAddress.setText(userDynamic.getLocation());

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // there is no location.
        if (TextUtils.isEmpty(userDynamic.getLocation())) {
            holder.mIvAddr.setVisibility(View.INVISIBLE);
        } else {
            holder.mIvAddr.setVisibility(View.VISIBLE);
        }

        // Concatenating with an empty string turns the count into text; passing a bare int to
        // setText would be read as a string resource id.
        holder.mComment.setText("" + userDynamic.getCommentNum());

        //隐藏按钮
        holder.mTvFollow.setVisibility(View.INVISIBLE);

        // A null or empty text hides the content view completely, and non-empty text passes
        // through Utils.unicode2Emoji before display.
        if (TextUtils.isEmpty(userDynamic.getText())) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            String unicode = userDynamic.getText();
            String emoji2Unicode = Utils.unicode2Emoji(unicode);
            holder.mContent.setText(emoji2Unicode);
            holder.mContent.setVisibility(View.VISIBLE);
        }

        //赞
        if (userDynamic.getPraise() == 1) {
            //填充
            holder.mParise.setImageResource(R.drawable.praise_fill);
            // A praise value of 1 means the current user already liked the post, giving a filled
            // icon and the highlight color; any other value gets the outline icon and the neutral
            // color.
            holder.mPariseNum.setTextColor(Color.parseColor("#F5503E"));
        } else {
            holder.mParise.setImageResource(R.drawable.praise);
            holder.mPariseNum.setTextColor(Color.parseColor("#787878"));
        }
        holder.mPariseNum.setText(userDynamic.getPraisenum() + "");

        // Set on every bind because holders are recycled; the grid shows at most 9 images.
        holder.mGridView.setMaxSize(9);
        holder.mGridView.setGridSpacing(11);
        // getPhoto() must be non-null here, since its size is read without a check.
        if (userDynamic.getPhoto().size() > 0) {
            holder.mGridView.setVisibility(View.VISIBLE);
            List<ImageInfo> list = new ArrayList<>();
            for (int i = 0; i < userDynamic.getPhoto().size(); i++) {
                ImageInfo imageInfo1 = new ImageInfo();
                // The same URL serves as thumbnail and full image, so the preview opens the very
                // file shown in the grid.
                imageInfo1.setThumbnailUrl(userDynamic.getPhoto().get(i).getV());
                imageInfo1.setBigImageUrl(userDynamic.getPhoto().get(i).getV());
                list.add(imageInfo1);
            }
            holder.mGridView.setAdapter(new NineGridViewClickAdapter(mContext, list));
        } else {
            // Hiding the grid stops a recycled row from showing the previous post's images.
            holder.mGridView.setVisibility(View.GONE);
        }

        //前往评论
        holder.mLlDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //前往评论界面
                go2DynamicDetailActivity(userDynamic.getUid(), userDynamic.getId(), userDynamic);
            }
        });

        // Optimistic toggle. Praise 1 with count 5 becomes praise 0 with count 4; praise 0 (or any
        // value other than 1) with count 5 becomes praise 1 with count 6.
        holder.mLlLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int isPrised = userDynamic.getPraise();
                int afterPraisd;
                if (isPrised == 1) {
                    //取消赞
                    afterPraisd = 0;
                } else {
                    //点赞
                    afterPraisd = 1;
                }
                int num = userDynamic.getPraisenum();
                if (afterPraisd == 1) {
                    num = num + 1;
                    holder.mParise.setImageResource(R.drawable.praise_fill);
                    holder.mPariseNum.setText(num + "");
                    holder.mPariseNum.setTextColor(Color.parseColor("#F5503E"));
                } else {
                    holder.mParise.setImageResource(R.drawable.praise);
                    num = num - 1;
                    // Keeps the count from going negative; for example, unliking at a count of 0
                    // stays at 0.
                    if (num < 0) {
                        num = 0;
                    }
                    holder.mPariseNum.setText(num + "");
                    holder.mPariseNum.setTextColor(Color.parseColor("#787878"));

                }
                // Writes the new state back into the list item so that scrolling away and back
                // rebinds with the same values.
                userDynamic.setPraise(afterPraisd);
                userDynamic.setPraisenum(num);
                // The request carries only the post id, not the new state.
                doPrise("" + userDynamic.getId());


            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserDynamicList.size();
    }

    /**
     * 赞
     */
    private void doPrise(final String dynamicID) {
        // Builds the form parameters on a new thread and hands them to OkHttpUtils.doPost. Its
        // callback's results reach the UI thread only as handler messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // -1 is passed as the fallback when no id is stored; the cast requires the stored
                // value to be an Integer.
                int uid = (int) SpUtils.get(mContext, "id", -1);
                List<RequestParams> requestParams = new ArrayList<>();
                requestParams.add(new RequestParams("uid", "" + uid));
                requestParams.add(new RequestParams("is_works", "1"));
                requestParams.add(new RequestParams("works_id", dynamicID));
                final String url = "https://server.example" + Constant.POST_USER_PRISE;
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads and consumes the body, so it can be read only once per
                        // response.
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                OkHttpUtils.doPost(url, requestParams, callback);
            }
        }.start();

    }


    /**
     * Copies the list item field by field into the bean type the detail screen takes, and passes
     * the user id and post id as separate extras; the caller passes the post's own uid and id.
     */
    private void go2DynamicDetailActivity(int userID, int id, UserInfoRequest.UserWholeInfo.UserDynamicPage.UserDynamic userDynamic) {
        UserCenterDynamicBean dynamic = new UserCenterDynamicBean();
        dynamic.setId(userDynamic.getId());
        dynamic.setUid(userDynamic.getUid());
        dynamic.setName(userDynamic.getName());
        dynamic.setText(userDynamic.getText());
        dynamic.setDate(userDynamic.getDate());
        dynamic.setState(userDynamic.getState());
        dynamic.setDel(userDynamic.getDel());
        dynamic.setLocation(userDynamic.getLocation());
        dynamic.setType(userDynamic.getType());
        dynamic.setUsername(userDynamic.getUsername());
        dynamic.setSex(userDynamic.getSex());
        dynamic.setAge(userDynamic.getAge());
        dynamic.setPraisenum(userDynamic.getPraisenum());
        dynamic.setComment(userDynamic.getComment());
        dynamic.setReport(userDynamic.getReport());
        dynamic.setAvatar(userDynamic.getAvatar());
        dynamic.setPraise(userDynamic.getPraise());
        dynamic.setFollow(userDynamic.getFollow());
        dynamic.setTime(userDynamic.getTime());

        //设置图片

        List<UserCenterDynamicBean.PhotoBean> photos = new ArrayList<>();
        // A null photo list becomes an empty list, so the detail screen never gets a null list
        // from here.
        if (userDynamic.getPhoto() != null) {
            for (int i = 0; i < userDynamic.getPhoto().size(); i++) {
                UserCenterDynamicBean.PhotoBean photo = new UserCenterDynamicBean.PhotoBean();
                photo.setV(userDynamic.getPhoto().get(i).getV());
                photos.add(photo);
            }
        }

        dynamic.setPhoto(photos);

        // mContext must be an Activity context here; starting an activity from a non-Activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(mContext, DynamicDetailActivity.class);
        intent.putExtra("dynamicUid", userID);
        intent.putExtra("dynamicId", id);
        intent.putExtra("dynamicDetailData", dynamic);
        mContext.startActivity(intent);
    }


    /**
     * Looks up each child view once per holder. Every id must exist in item_dynamic, or binding
     * fails on a null view.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        public CircularImageView mAvatar; //用户头像
        public TextView mUserName;//用户昵称
        public TextView mTime;//用户发布时间
        public EmojiAppCompatTextView mContent; //文本内容
        public TextView mAddress; //地址名
        public TextView mComment; //评论数
        public TextView mPariseNum; //赞数量
        public NineGridView mGridView; //9宫格控件
        public ImageView mParise; //点赞图标
        public LinearLayout mLlDiscuss;//评论按钮
        public TextView mTvFollow;// 加关注按钮
        public LinearLayout mLlLike;//点赞按钮
        public ImageView mIvAddr;//地址图标

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.item_dynamic_userIcon);
            mUserName = itemView.findViewById(R.id.tv_item_xiangzhi_userName);
            mTime = itemView.findViewById(R.id.tv_item_dynamic_time);
            mContent = itemView.findViewById(R.id.tv_item_dynamic_content);
            mAddress = itemView.findViewById(R.id.tv_address_name);
            mComment = itemView.findViewById(R.id.tv_item_dynamic_discuss);
            mPariseNum = itemView.findViewById(R.id.tv_item_dynamic_like);
            mGridView = itemView.findViewById(R.id.nineGrid_item_dynamic);
            mParise = itemView.findViewById(R.id.img_item_dynamic_like);
            mLlDiscuss = itemView.findViewById(R.id.ll_item_dynamic_discuss);
            mTvFollow = itemView.findViewById(R.id.tv_flow);
            mLlLike = itemView.findViewById(R.id.ll_item_dynamic_like);
            mIvAddr = itemView.findViewById(R.id.iv_addr);
        }
    }
}
