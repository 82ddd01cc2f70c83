/*
 * Shows the detail screen for one post: the author's avatar, name and time, the text, up to nine
 * pictures, the location, and two tabs listing its comments and likes. onCreate reads the author
 * id, the post id and a serialized post bean from the intent, then initView wires the views and
 * starts getDetailData. Each network call runs on a new thread and reports back by sending a
 * numbered message to the handler field, which updates the views on its own thread. The detail
 * reply goes through parseDynamicData, which draws the intent bean and builds the tabs through
 * initList. The same handler serves following the author, reporting the post with a reason picked
 * from a server list, and deleting the post when the current user wrote it.
 */
package com.ky.youke.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.dialog.widget.NormalDialog;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.DynamicBean;
import com.ky.youke.bean.dynamic.ReportTypeBean;
import com.ky.youke.bean.dynamic.UserCenterDynamicBean;
import com.ky.youke.dialog.ReportDialogForDynamic;
import com.ky.youke.event.DeleteDynamicEvent;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.event.RefreshDynamicDetailEvent;
import com.ky.youke.fragment.dynamic_page.Fg_DynamicComment;
import com.ky.youke.fragment.dynamic_page.Fg_DynamicZan;
import com.ky.youke.listener.ReportTypeSelectForDynamicListener;
import com.ky.youke.utils.DialogUtils;
import com.ky.youke.utils.DisplayUtils;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.Utils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//动态详情
public class DynamicDetailActivity extends BaseActivity implements ReportTypeSelectForDynamicListener {
    private Context context = this;
    /**
     * Both tab fragments are created once, by initList on the first detail reply; until then they
     * stay null, which is why doRefresh and the bottom bar click check for null.
     */
    private Fg_DynamicZan fg_dynamicZan;
    private Fg_DynamicComment fg_dynamicComment;
    private MagicIndicator magicIndicator;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private CircularImageView userIcon_dynamicDetail;
    private TextView tv_userName_dynamicDetail, tv_time_dynamicDetail, tv_address_name;
    private EmojiAppCompatTextView tv_dynamicDetail_content;
    private TextView tv_flow_dynamicDetail;
    private NineGridView nineGrid_dynamicDetail;
    private ImageView img_addressIcon, img_dynamicDetail_report, img_dynamicDetail_delete;
    private LinearLayout ll_dynamicDetail_bottom;
    private ViewPager viewPager;
    /**
     * At most one of bean and userBean is set, chosen in onCreate by the runtime class of the
     * dynamicDetailData extra; parseDynamicData draws from whichever is non-null, and if neither
     * is, nothing is drawn and the tabs are never built.
     */
    private DynamicBean bean;
    private UserCenterDynamicBean userBean;
    private UserInfoRequest.UserWholeInfo.UserDynamicPage.UserDynamic userDynamicBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dynamic_detail);
        // The current user's id comes from SpUtils under "id" with -1 as the default; it is
        // compared with the author id to choose between delete and report, and is sent as uid when
        // deleting.
        myUid = (int) SpUtils.get(context, "id", -1);
        // A missing extra leaves its id at -1, and that value is then sent as is in every request
        // this screen makes.
        dynamicUid = getIntent().getIntExtra("dynamicUid", -1);
        dynamicId = getIntent().getIntExtra("dynamicId", -1);

        if (getIntent().getSerializableExtra("dynamicDetailData") instanceof DynamicBean) {
            bean = (DynamicBean) getIntent().getSerializableExtra("dynamicDetailData");
        } else if (getIntent().getSerializableExtra("dynamicDetailData") instanceof UserCenterDynamicBean) {
            userBean = (UserCenterDynamicBean) getIntent().getSerializableExtra("dynamicDetailData");
        }

        // initView needs the layout set above, and it ends by starting the first detail request.
        initView();
    }

    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * list_title and list always hold matching entries, comments at index 0 and likes at index 1;
     * they must stay aligned because tapping a title selects the pager page with the same index.
     */
    private List<String> list_title = new ArrayList<>();
    private List<Fragment> list = new ArrayList<>();

    /**
     * Builds or relabels the two tabs from the latest counts. On the first call it adds the
     * titles, so commentCount 3 and zanCount 5 give "评论(3)" and "点赞(5)", creates both fragments
     * with the same ids bundle and installs the pager adapter. Later calls only overwrite the two
     * titles with set, so the lists never grow past two and the fragments keep their first
     * arguments.
     */
    private void initList(int commentCount, int zanCount) {

        if (list_title.size() == 0) {
            list_title.add("评论(" + commentCount + ")");
            list_title.add("点赞(" + zanCount + ")");
        } else {
            list_title.set(0, "评论(" + commentCount + ")");
            list_title.set(1, "点赞(" + zanCount + ")");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("dynamicUid", dynamicUid);
        bundle.putInt("dynamicId", dynamicId);
        if (list.size() == 0) {
            if (fg_dynamicComment == null) {
                fg_dynamicComment = new Fg_DynamicComment();
            }
            if (fg_dynamicZan == null) {
                fg_dynamicZan = new Fg_DynamicZan();
            }
            fg_dynamicComment.setArguments(bundle);
            fg_dynamicZan.setArguments(bundle);

            list.add(fg_dynamicComment);
            list.add(fg_dynamicZan);
            // The pager adapter is created only here, once; an offscreen limit equal to the list
            // size, which is 2, keeps the other tab alive while one is shown.
            viewPager.setAdapter(new myFragmentAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(0);
            viewPager.setOffscreenPageLimit(list.size());
        }
        // adapter is the indicator's CommonNavigatorAdapter, not the pager's; notifying it redraws
        // the tab titles so the new counts show.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_dynamicDetail);
        refreshLayout = findViewById(R.id.refresh_dynamicDetail);
        initRefresh(refreshLayout, context);
        userIcon_dynamicDetail = findViewById(R.id.userIcon_dynamicDetail);
        tv_userName_dynamicDetail = findViewById(R.id.tv_userName_dynamicDetail);
        tv_time_dynamicDetail = findViewById(R.id.tv_time_dynamicDetail);
        tv_flow_dynamicDetail = findViewById(R.id.tv_flow_dynamicDetail);
        // Every clickable view registers this activity, and onClick dispatches on the view id
        // after BaseActivity's own handling.
        tv_flow_dynamicDetail.setOnClickListener(this);
        tv_dynamicDetail_content = findViewById(R.id.tv_dynamicDetail_content);
        nineGrid_dynamicDetail = findViewById(R.id.nineGrid_dynamicDetail);
        img_addressIcon = findViewById(R.id.img_addressIcon);
        tv_address_name = findViewById(R.id.tv_address_name);
        img_dynamicDetail_report = findViewById(R.id.img_dynamicDetail_report);
        img_dynamicDetail_delete = findViewById(R.id.img_dynamicDetail_delete);
        magicIndicator = findViewById(R.id.indicator_dynamicDetail);
        viewPager = findViewById(R.id.vp_dynamicDetail);
        ll_dynamicDetail_bottom = findViewById(R.id.ll_dynamicDetail_bottom);

        // Only the left button acts: it closes the screen.
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
        ll_dynamicDetail_bottom.setOnClickListener(this);
        img_dynamicDetail_report.setOnClickListener(this);
        img_dynamicDetail_delete.setOnClickListener(this);

        // Adjust mode spreads the titles across the width, and ViewPagerHelper.bind makes the
        // indicator follow pager scrolls and page changes. The navigator has no titles at this
        // point; they appear when initList notifies the adapter.
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(adapter);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setFollowTouch(true);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        getDetailData(dynamicUid, dynamicId);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(refreshLayout3 -> doRefresh());
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getDetailData(dynamicUid, dynamicId);
        if (fg_dynamicComment != null) {
            fg_dynamicComment.doRefresh();
        }
        if (fg_dynamicZan != null) {
            fg_dynamicZan.doRefresh();
        }
    }

    /**
     * Posting a RefreshDynamicDetailEvent reloads the header and the tab counts here; the tab
     * lists themselves are not reloaded.
     */
    @Subscribe
    public void refreshDynamicDetail(RefreshDynamicDetailEvent event) {
        getDetailData(dynamicUid, dynamicId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_dynamicDetail_bottom:
                // The bottom bar opens the comment dialog owned by the comments tab, so it does
                // nothing until initList has created that fragment.
                if (fg_dynamicComment != null) {
                    fg_dynamicComment.showCommentDialog();
                }
                break;
            case R.id.tv_flow_dynamicDetail:
                // The follow request carries the author id; the local follow state is flipped only
                // later, in handler case 8, after the reply is checked.
                doFollow(dynamicUid + "");
                break;
            case R.id.img_dynamicDetail_report:
                getReportType();
                break;
            case R.id.img_dynamicDetail_delete:
                sLog("删除");
                // The delete icon is shown only to the author by parseDynamicData, and this check
                // repeats that rule using the intent's author id before asking for confirmation.
                if (dynamicUid == myUid) {
                    showWarnDel(dynamicId + "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the current user id, read again from SpUtils on the worker thread, together with the
     * target user id. A network failure sends message 9; any reply body goes to message 8, where
     * its code is checked on the handler's thread.
     */
    private void doFollow(final String userId) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                int myUid = (int) SpUtils.get(DynamicDetailActivity.this, "id", -1);

                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", myUid + ""));
                list.add(new RequestParams("id", userId));

                // The URL is the service base plus a path constant, the same pattern used by every
                // request below.
                OkHttpUtils.doPost("https://api.example" + Constant.POST_USER_FOLLOW_NEW, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(9);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, on the callback's thread, and only the resulting
                        // string crosses to the handler in message.obj.
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 8;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });

            }
        }.start();
    }

    private void showWarnDel(String commentId) {
        // The first button of the NormalDialog only closes it; the second closes it and then sends
        // the delete request.
        NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定删除这条动态?").style(1).titleTextSize(23).showAnim(DialogUtils.mBasIn).dismissAnim(DialogUtils.mBasOut).show();
        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
            dialog.dismiss();

            doDelComment(commentId);
        });
    }

    private void doDelComment(String commentId) {
        // Message 6 is sent on a network failure and message 7 with the reply body, which handler
        // case 7 logs before closing the screen.
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("id", commentId));
                // The id sent is the post's id, passed in as commentId, with table fixed to
                // "Dynamic". Only the author may delete it.
                list.add(new RequestParams("uid", myUid + ""));
                list.add(new RequestParams("table", "Dynamic"));

                OkHttpUtils.doPost("https://api.example" + Constant.POST_DELETE_DYNAMIC_COMMENT, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();

                        Message message = handler.obtainMessage();
                        message.what = 7;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });

            }
        }.start();
    }

    /**
     * Posts the author id as uid and the post id as id; message 0 reports a failure and message 1
     * carries the body. The parameters hide the fields of the same names, and every call here
     * passes those fields, so the same pair is always sent.
     */
    private void getDetailData(int dynamicUid, int dynamicId) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", dynamicUid + ""));
                list.add(new RequestParams("id", dynamicId + ""));

                OkHttpUtils.doPost("https://api.example" + Constant.POST_USER__DYNAMIC_DETAIL, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();

                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Fills the header from the intent bean and then builds the tabs. Only praisenum and comment
     * come from the reply, from the first element of list.data; an empty array or a JSON error
     * leaves the intent's counts in place, because the catch only reports the error and drawing
     * continues below it.
     */
    private void parseDynamicData(String result) {
        // The reply lists the post as the user pages do. Its counts replace those that came with
        // the intent; its follow and like states are the author's own, as the author's id is sent.
        try {
            JSONArray posts = new JSONObject(result).getJSONObject("list").getJSONArray("data");
            if (posts.length() > 0) {
                JSONObject post = posts.getJSONObject(0);
                if (bean != null) {
                    bean.setPraisenum(post.getInt("praisenum"));
                    bean.setComment(post.getInt("comment"));
                } else if (userBean != null) {
                    userBean.setPraisenum(post.getInt("praisenum"));
                    userBean.setComment(post.getInt("comment"));
                }
            }
        } catch (JSONException e) {
            dateErr(e);
        }
        if (bean != null) {
            String b_text = bean.getText();
            String b_location = bean.getLocation();
            String b_username = bean.getUsername();
            int b_praiseCount = bean.getPraisenum();
            int b_commentCount = bean.getComment();
            bean.getReport();
            String b_userIcon = bean.getAvatar();
            bean.getPraise();
            mFollow = bean.getFollow();
            String b_time = bean.getTime();
            int b_userId = bean.getUid();
            List<String> b_pictures = bean.getPhoto();

            //用户信息-----------------------------------------------------------------------------------------
            imageLoader.displayImage(context, b_userIcon, userIcon_dynamicDetail);
            tv_userName_dynamicDetail.setText(b_username + "");
            tv_time_dynamicDetail.setText(b_time + "");

            // The author sees the delete icon and anyone else sees the report icon. The follow
            // button is hidden in both branches, yet its label and colours are still kept in step
            // with mFollow here and in updateFollowUi.
            if (myUid == b_userId) {
                tv_flow_dynamicDetail.setVisibility(View.GONE);
                img_dynamicDetail_report.setVisibility(View.GONE);
                img_dynamicDetail_delete.setVisibility(View.VISIBLE);
            } else {
                tv_flow_dynamicDetail.setVisibility(View.GONE);
                img_dynamicDetail_report.setVisibility(View.VISIBLE);
                img_dynamicDetail_delete.setVisibility(View.GONE);

                // Only the value 1 gives the followed style; any other value, for example 0, shows
                // "关注" in #F5503E on bg_unflow.
                if (mFollow == 1) {
                    tv_flow_dynamicDetail.setText("已关注");
                    tv_flow_dynamicDetail.setBackgroundResource(R.drawable.bg_flowed);
                    tv_flow_dynamicDetail.setTextColor(getResources().getColor(R.color.c6));
                } else {
                    tv_flow_dynamicDetail.setText("关注");
                    tv_flow_dynamicDetail.setBackgroundResource(R.drawable.bg_unflow);
                    tv_flow_dynamicDetail.setTextColor(Color.parseColor("#F5503E"));
                }
            }

            //动态内容-----------------------------------------------------------------------------------------------
            if (b_text != null && !b_text.equals("")) {
                tv_dynamicDetail_content.setVisibility(View.VISIBLE);
                String text = Utils.unicode2Emoji(b_text);
                tv_dynamicDetail_content.setText(text);
            } else {
                tv_dynamicDetail_content.setVisibility(View.GONE);
            }

            //图片动态
            nineGrid_dynamicDetail.setMaxSize(9);
            nineGrid_dynamicDetail.setGridSpacing(11);
            if (b_pictures != null && b_pictures.size() > 0) {
                nineGrid_dynamicDetail.setVisibility(View.VISIBLE);

                ArrayList<ImageInfo> imageInfo = new ArrayList<>();
                for (int i = 0; i < b_pictures.size(); i++) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(b_pictures.get(i));
                    info.setBigImageUrl(b_pictures.get(i));
                    imageInfo.add(info);
                }
                nineGrid_dynamicDetail.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
            } else {
                nineGrid_dynamicDetail.setVisibility(View.GONE);
            }

            // Without a location the icon and the name become INVISIBLE rather than GONE, so the
            // row keeps its space.
            if (b_location != null && !b_location.equals("")) {
                img_addressIcon.setVisibility(View.VISIBLE);
                tv_address_name.setVisibility(View.VISIBLE);
                tv_address_name.setText(b_location + "");
            } else {
                img_addressIcon.setVisibility(View.INVISIBLE);
                tv_address_name.setVisibility(View.INVISIBLE);
            }

            // The tabs are built or relabelled with the counts just merged from the reply.
            initList(b_commentCount, b_praiseCount);
        } else if (userBean != null) {
            String b_text = userBean.getText();
            String b_location = userBean.getLocation();
            String b_username = userBean.getUsername();
            int b_praiseCount = userBean.getPraisenum();
            int b_commentCount = userBean.getComment();
            userBean.getReport();
            String b_userIcon = userBean.getAvatar();
            userBean.getPraise();
            mFollow = userBean.getFollow();
            String b_time = userBean.getTime();
            int b_userId = userBean.getUid();
            List<UserCenterDynamicBean.PhotoBean> b_pictures = userBean.getPhoto();

            //用户信息-----------------------------------------------------------------------------------------
            imageLoader.displayImage(context, b_userIcon, userIcon_dynamicDetail);
            tv_userName_dynamicDetail.setText(b_username + "");
            tv_time_dynamicDetail.setText(b_time + "");

            if (myUid == b_userId) {
                tv_flow_dynamicDetail.setVisibility(View.GONE);
                img_dynamicDetail_report.setVisibility(View.GONE);
                img_dynamicDetail_delete.setVisibility(View.VISIBLE);
            } else {
                tv_flow_dynamicDetail.setVisibility(View.GONE);
                img_dynamicDetail_report.setVisibility(View.VISIBLE);
                img_dynamicDetail_delete.setVisibility(View.GONE);

                if (mFollow == 1) {
                    tv_flow_dynamicDetail.setText("已关注");
                    tv_flow_dynamicDetail.setBackgroundResource(R.drawable.bg_flowed);
                    tv_flow_dynamicDetail.setTextColor(getResources().getColor(R.color.c6));
                } else {
                    tv_flow_dynamicDetail.setText("关注");
                    tv_flow_dynamicDetail.setBackgroundResource(R.drawable.bg_unflow);
                    tv_flow_dynamicDetail.setTextColor(Color.parseColor("#F5503E"));
                }
            }

            //动态内容-----------------------------------------------------------------------------------------------
            if (b_text != null && !b_text.equals("")) {
                tv_dynamicDetail_content.setVisibility(View.VISIBLE);
                String text = Utils.unicode2Emoji(b_text);
                tv_dynamicDetail_content.setText(text);
            } else {
                tv_dynamicDetail_content.setVisibility(View.GONE);
            }

            //图片动态
            nineGrid_dynamicDetail.setMaxSize(9);
            nineGrid_dynamicDetail.setGridSpacing(11);
            if (b_pictures != null && b_pictures.size() > 0) {
                nineGrid_dynamicDetail.setVisibility(View.VISIBLE);

                ArrayList<ImageInfo> imageInfo = new ArrayList<>();
                for (int i = 0; i < b_pictures.size(); i++) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(b_pictures.get(i).getV());
                    info.setBigImageUrl(b_pictures.get(i).getV());
                    imageInfo.add(info);
                }
                nineGrid_dynamicDetail.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
            } else {
                nineGrid_dynamicDetail.setVisibility(View.GONE);
            }

            if (b_location != null && !b_location.equals("")) {
                img_addressIcon.setVisibility(View.VISIBLE);
                tv_address_name.setVisibility(View.VISIBLE);
                tv_address_name.setText(b_location + "");
            } else {
                img_addressIcon.setVisibility(View.INVISIBLE);
                tv_address_name.setVisibility(View.INVISIBLE);
            }

            initList(b_commentCount, b_praiseCount);
        }
    }

    /**
     * Supplies the indicator's titles from list_title; the count stays 0 until initList fills the
     * list and calls notifyDataSetChanged.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return list_title == null ? 0 : list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            // Each title fades between grey #666666 and dark #202020 as the pager scrolls, and
            // tapping it selects the page at the same index.
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#666666"));
            colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#202020"));
            colorTransitionPagerTitleView.setTextSize(16);
            colorTransitionPagerTitleView.setText(list_title.get(index));
            colorTransitionPagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // The underline is 2 dp, converted to pixels by DisplayUtils, in colour #FA6565.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FA6565"));
            indicator.setLineHeight(DisplayUtils.dp2px(context, 2));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return indicator;
        }
    };

    /**
     * Serves the two fragments held in list by position; getItem returns those existing instances
     * rather than creating new ones.
     */
    public class myFragmentAdapter extends FragmentPagerAdapter {

        public myFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept alive instead of being destroyed
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The spinner is stopped on both outcomes so a pull never stays stuck; false
                    // marks the refresh as failed.
                    refreshLayout.finishRefresh(false);
                    sLog("获取详情数据失败");
                    break;
                case 1:
                    refreshLayout.finishRefresh(true);
                    String result = (String) msg.obj;
                    // The view is built from the bean carried in the intent, with the counts of
                    // the reply.
                    parseDynamicData(result);
                    break;
                case 2:
                    showToast("举报失败");
                    break;
                case 3:
                    String reportData = (String) msg.obj;
                    // The report reasons arrive first, and a non-empty visible list then opens the
                    // picker dialog.
                    parseReportType(reportData);
                    break;
                case 4:
                    showToast("举报失败");
                    break;
                case 5:
                    String resultReport = (String) msg.obj;
                    sLog("举报返回:" + resultReport);
                    showToast("举报成功");
                    break;
                case 6:
                    // This message is sent with sendEmptyMessage, so obj is null and the log shows
                    // null rather than an error text.
                    String error = (String) msg.obj;
                    sLog("删除动态失败:" + error);
                    showToast("删除动态失败");
                    break;
                case 7:
                    String resultDel = (String) msg.obj;
                    sLog(resultDel);
                    showToast("删除动态成功");
                    // DeleteDynamicEvent is posted to subscribers before this screen closes.
                    EventBus.getDefault().post(new DeleteDynamicEvent());
                    finish();
                    break;
                case 8:
                    // The follow state is flipped locally only when the body reports code 1:
                    // 1 becomes 0 and 0 becomes 1. The button then matches the toggled value.
                    String followResult = (String) msg.obj;
                    try {
                        if (new JSONObject(followResult).getInt("code") != 1) {
                            showToast("关注失败");
                            break;
                        }
                    } catch (JSONException e) {
                        showToast("关注失败");
                        break;
                    }
                    mFollow = mFollow == 1 ? 0 : 1;
                    updateFollowUi(mFollow == 1);

                    // Subscribers receive the author id as publicUid, and the constructor argument
                    // is 1 for both follow and unfollow.
                    FocusChangedEvent event = new FocusChangedEvent(1);
                    event.setPublicUid(dynamicUid);
                    EventBus.getDefault().post(event);
                    break;
                case 9:
                    showToast("关注失败");
                    break;
            }
        }
    };

    private int myUid;
    /**
     * Stays 1 until parseDynamicData copies the post's follow flag from the intent bean.
     */
    private int mFollow = 1;//1为已关注,0为未关注
    private int dynamicId = -1, dynamicUid = -1;

    /**
     * Fetches the report reasons with a GET request; message 2 reports a failure and message 3
     * carries the body that parseReportType turns into the picker.
     */
    private void getReportType() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                OkHttpUtils.doGet("https://api.example" + Constant.GET_REPORT_TYPE, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();

                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Keeps only the types with is_show 1 from data.data, and only when code is 1. For example,
     * three types with is_show 1, 0 and 1 give a two-item picker. Any other code, an empty array
     * or no visible types end in the failure toast; a JSON error on a later item still shows the
     * items read before it.
     */
    private void parseReportType(String data) {
        List<ReportTypeBean> reportTypeList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JSONArray jsonArray = jsonData.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = (JSONObject) jsonArray.get(i);
                        int id = json.getInt("id");
                        String name = json.getString("name");
                        String remark = json.getString("remark");
                        int isShow = json.getInt("is_show");
                        ReportTypeBean bean = new ReportTypeBean(id, name, remark, isShow, false);

                        if (isShow == 1) {
                            reportTypeList.add(bean);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        if (reportTypeList.size() > 0) {
            showReportTypeDialog(reportTypeList, dynamicId);
        } else {
            showToast("举报失败");
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity's state has been
     * saved, which can happen when the message arrives while the screen is in the background; such
     * a dialog is not restored later.
     */
    private void showReportTypeDialog(List<ReportTypeBean> reportTypeList, int dynamicId) {
        ReportDialogForDynamic dialog = new ReportDialogForDynamic(reportTypeList, context, this, dynamicId);
        FragmentManager ft = getSupportFragmentManager();
        ft.beginTransaction().add(dialog, "ReportDialogForDynamic").commitAllowingStateLoss();
    }

    @Override
    public void selectReport(ReportTypeBean bean, int dynamicId) {
        doReportDynamic(dynamicId, dynamicUid, bean.getId());
    }

    /**
     * Sends the post id as works_id, the author id as dynamicUid and the type id as report_type;
     * message 4 reports a failure and message 5 carries the body, which case 5 logs before the
     * success toast.
     */
    private void doReportDynamic(int dynamicId, int dynamicUid, int typeId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                //动态id 被举报者id 举报类型
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("works_id", dynamicId + ""));
                list.add(new RequestParams("dynamicUid", dynamicUid + ""));
                list.add(new RequestParams("report_type", typeId + ""));

                OkHttpUtils.doPost("https://api.example" + Constant.POST_DYNAMIC_DOREPOST, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();

                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void parseReportResult(String result) {
        try {
            new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Uses the same two styles as parseDynamicData: true gives "已关注" on bg_flowed in colour c6,
     * and false gives "关注" on bg_unflow in #F5503E.
     */
    private void updateFollowUi(boolean flag) {
        if (flag) {
            tv_flow_dynamicDetail.setText("已关注");
            tv_flow_dynamicDetail.setBackgroundResource(R.drawable.bg_flowed);
            tv_flow_dynamicDetail.setTextColor(getResources().getColor(R.color.c6));
        } else {
            tv_flow_dynamicDetail.setText("关注");
            tv_flow_dynamicDetail.setBackgroundResource(R.drawable.bg_unflow);
            tv_flow_dynamicDetail.setTextColor(Color.parseColor("#F5503E"));
        }
    }
}
