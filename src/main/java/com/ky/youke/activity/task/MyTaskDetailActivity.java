/*
 * Shows one accepted task's detail screen and lets the user fill in and submit or resubmit its
 * claim items. getDetailData fetches the detail, and the handler passes the response to
 * parseDetailData, which refills list_clain and redraws the header, base info, description, claim
 * rows and bottom buttons for the task state. Text rows are copied back into list_clain by
 * getSubmitInfo just before submission. Image rows write into it through the chain of album pick,
 * compression, upload and parseUploadPic, with centerImageview and centerPosition remembering the
 * target row. Network callbacks reach the views only through handler messages 0 to 5.
 */
package com.ky.youke.activity.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mall.ReadPicBean;
import com.ky.youke.bean.task.TaskDetailClaimBean;
import com.ky.youke.event.RefreshTaskEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.FileUtil;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.ImageUtil;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.ToastUtil;
import com.previewlibrary.GPreviewBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务 - 任务详情
 */

public class MyTaskDetailActivity extends BaseActivity implements OnTitleBarListener {

    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout ll_myTask_status;
    private ImageView img_myTask_status;
    private TextView tv_myTask_status;
    private LinearLayout ll_myTask_getCommission;
    private TextView tv_myTask_getCommission;
    private TextView tv_myTask_statusHint;
    private TextView tv_myTaskBase_taskName;
    private TextView tv_myTaskBase_acceptTime;
    private TextView tv_myTaskBase_submitTime;
    private TextView tv_myTaskBase_submitCount;
    private TextView tv_myTaskBase_limitCount;
    private TextView tv_myTaskBase_price;
    private ImageView img_myTask_kefu;
    private TextView tv_myTask_describe;
    private LinearLayout ll_myTask_submitContent;
    private LinearLayout ll_myTask_bottom;
    private TextView tv_myTask_submit;
    private TextView tv_myTask_kefu;
    private TextView tv_myTask_resubmit;

    private Context context = this;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    // 我的任务Id
    private int myTaskId = -1;
    // 完成状态
    int state = -1;

    /**
     * Request code for the album pick; onActivityResult only handles results carrying this code.
     */
    private int IMAGE = 100;
    /**
     * File copied from the picked image's Uri in onActivityResult; compressImage shows a toast
     * instead of compressing when it is null.
     */
    private File actualImage;
    /**
     * Compressed copy of actualImage; this is the file uploadPic sends.
     */
    private File compressedImage;

    // 当前选择上传图片的控件及其在提交列表中的位置
    private RoundedImageView centerImageview = null;
    /**
     * Index into list_clain of the image row being uploaded. parseUploadPic writes the returned
     * path to this index after the asynchronous upload, so it must be set before openAlbum is
     * called.
     */
    private int centerPosition = 0;
    /**
     * Claim items of the current detail, in server order. Index i also addresses child i of
     * ll_myTask_submitContent in getSubmitInfo, and centerPosition indexes into it after an
     * upload.
     */
    private List<TaskDetailClaimBean> list_clain = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_task_detail);

        Intent intent = getIntent();
        // A missing extra yields 0, which replaces the field's -1 before the first request is
        // made.
        myTaskId = intent.getIntExtra("myTaskId", 0);

        // initView binds the views and also starts the first detail request, so the content view
        // must be set before it runs.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = (TitleBar) findViewById(R.id.tb_myTaskDetail);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_myTaskDetail);
        // Configures pull-to-refresh only; the first data load is started at the end of this
        // method.
        initRefresh(refreshLayout, context);

        ll_myTask_status = (LinearLayout) findViewById(R.id.ll_myTask_status);
        img_myTask_status = (ImageView) findViewById(R.id.img_myTask_status);
        tv_myTask_status = (TextView) findViewById(R.id.tv_myTask_status);
        ll_myTask_getCommission = (LinearLayout) findViewById(R.id.ll_myTask_getCommission);
        tv_myTask_getCommission = (TextView) findViewById(R.id.tv_myTask_getCommission);
        tv_myTask_statusHint = (TextView) findViewById(R.id.tv_myTask_statusHint);
        tv_myTaskBase_taskName = (TextView) findViewById(R.id.tv_myTaskBase_taskName);
        tv_myTaskBase_acceptTime = (TextView) findViewById(R.id.tv_myTaskBase_acceptTime);
        tv_myTaskBase_submitTime = (TextView) findViewById(R.id.tv_myTaskBase_submitTime);

        tv_myTaskBase_submitCount = (TextView) findViewById(R.id.tv_myTaskBase_submitCount);
        tv_myTaskBase_limitCount = (TextView) findViewById(R.id.tv_myTaskBase_limitCount);
        tv_myTaskBase_price = (TextView) findViewById(R.id.tv_myTaskBase_price);
        img_myTask_kefu = (ImageView) findViewById(R.id.img_myTask_kefu);
        tv_myTask_describe = (TextView) findViewById(R.id.tv_myTask_describe);
        ll_myTask_submitContent = (LinearLayout) findViewById(R.id.ll_myTask_submitContent);
        ll_myTask_bottom = (LinearLayout) findViewById(R.id.ll_myTask_bottom);
        tv_myTask_submit = (TextView) findViewById(R.id.tv_myTask_submit);
        tv_myTask_kefu = (TextView) findViewById(R.id.tv_myTask_kefu);
        tv_myTask_resubmit = (TextView) findViewById(R.id.tv_myTask_resubmit);

        titleBar.setOnTitleBarListener(this);
        // The activity itself handles these clicks in onClick, while title bar taps go to
        // onLeftClick and the other title bar callbacks.
        tv_myTask_submit.setOnClickListener(this);
        tv_myTask_kefu.setOnClickListener(this);
        tv_myTask_resubmit.setOnClickListener(this);
        img_myTask_kefu.setOnClickListener(this);

        // Loads only after every view is bound, because the handler's success path writes into all
        // of them.
        getDetailData(myTaskId);
    }

    @Override
    public void initRefresh(SmartRefreshLayout sml, Context context) {
        super.initRefresh(sml, context);
        // A single detail page has nothing to page through, so only pull-to-refresh is enabled,
        // and a refresh reloads the same task id.
        sml.setEnableLoadMore(false);
        sml.setOnRefreshListener(refreshlayout -> doRefresh());
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // The handler's message 0 or 1 later finishes the refresh spinner, as failed or as
        // successful.
        getDetailData(myTaskId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_myTask_kefu:
                contackKefu();
                break;
            case R.id.img_myTask_kefu:
                contackKefu();
                break;
            // Submit (shown in state 2) and resubmit (shown in state 4) run the same sequence:
            // copy typed text into list_clain, check that every item has content, then send the
            // whole list.
            case R.id.tv_myTask_submit:
                // Must run before isFillComplate, or text items would still hold the content from
                // the last parse rather than what the user typed.
                getSubmitInfo();
                if (isFillComplate(list_clain)){
                    doSubmitTask(myTaskId, list_clain);
                }
                break;
            case R.id.tv_myTask_resubmit:
                getSubmitInfo();
                if (isFillComplate(list_clain)){
                    doSubmitTask(myTaskId, list_clain);
                }
                break;
        }
    }

    /**
     * 根据提交任务的元数据，获取输入内容
     */
    private void getSubmitInfo(){
        // Walks the rows by position, relying on child i having been built from list_clain element
        // i in updataSubmitData.
        for (int i=0; i<ll_myTask_submitContent.getChildCount(); i++){
            View view = ll_myTask_submitContent.getChildAt(i);
            // Image rows have no such field; the lookup result is only dereferenced for type "1"
            // items below.
            EditText et_item_Mytask_txt = (EditText) view.findViewById(R.id.et_item_Mytask_txt);

            // 从存储元数据中，取出每个任务对应的点击元素
            TaskDetailClaimBean currentClain = list_clain.get(i);
            // Type "2" items are skipped because their content is set by parseUploadPic when an
            // upload succeeds.
            if (currentClain.getType().equals("1")){
                currentClain.setContent(et_item_Mytask_txt.getText().toString());
            }
        }
    }

    /**
     * 获取详情数据
     * @param myTaskId
     */
    private void getDetailData(int myTaskId){
        Log.i("testtest", "getDetailData:"+myTaskId);
        // Both outcomes are handed to handler as messages, so parsing and view updates happen in
        // handleMessage and not in this callback.
        BjOkHttpClient.getInstance().get("https://api.tasks.example/api/mission/u_missiondetail?id="+myTaskId, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read here in the callback before posting, and the string travels to
                // the handler as msg.obj.
                String detailData = response.body().string();

                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = detailData;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                // Message 0 ends the refresh as failed and shows a toast; the screen keeps its
                // previous content.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 解析详情数据
     * @param detailData
     */
    private void parseDetailData(String detailData){
        Log.i("testtest", "parseDetailData:"+detailData);

        // These defaults are what the view updates below receive when code is not 1 or parsing
        // stops early.
        String prompt = "";  // 提示
        String money = "";  // 基础奖励金额
        String refusemsg = "";  // 退回原因
        String date = "";  // 任务领取时间
        String complate_time = "";  // 任务完成(结算时间)
        String end_time = "";  // 提交截止时间
        String name = "";  // 任务名
        String d_money = "";  // 奖励金额
        int submit_num = 0;  // 已提交几次
        int submit_limit = 0;  // 最多提交次数

        // Cleared before parsing, so a non-1 or unparsable response leaves the list empty, and the
        // rows are then emptied below as well.
        list_clain.clear();

        try {
            JSONObject jsonObject = new JSONObject(detailData);
            int code = jsonObject.getInt("code");
            // Any other code leaves every local at its default and the list empty, but the view
            // updates below still run, and the state field keeps its previous value.
            if (code==1){
                JSONObject dataObject = jsonObject.getJSONObject("data");
                money = dataObject.getString("money");
                date = dataObject.getString("date");
                name = dataObject.getString("name");
                submit_num = dataObject.getInt("submit_num");
                submit_limit = dataObject.getInt("submit_limit");
                prompt = dataObject.getString("prompt");
                // Kept in a field because the image rows' click handlers read it at tap time, long
                // after this method returns.
                state = dataObject.getInt("state");
                refusemsg = dataObject.getString("refusemsg");
                complate_time = dataObject.getString("complete_time");
                end_time = dataObject.getString("end_time");
                d_money = dataObject.getString("d_money");

                JSONArray jsonArray = dataObject.getJSONArray("describe");
                if (jsonArray!=null&&jsonArray.length()>0){
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject itemObject = (JSONObject) jsonArray.get(i);
                        int id = itemObject.getInt("id");
                        int mid = itemObject.getInt("mid");
                        String title = itemObject.getString("title");
                        int sort = itemObject.getInt("sort");
                        String type = itemObject.getString("type");
                        String description = itemObject.getString("description");
                        String note = itemObject.getString("note");
                        String content = "";
                        // content is optional: a missing key makes getString throw, which is
                        // caught here so the item starts with an empty string instead of aborting
                        // the whole parse.
                        try {
                            content = itemObject.getString("content");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        TaskDetailClaimBean taskDetailClaimBean = new TaskDetailClaimBean(id, mid, title, sort, type, description, note, content);
                        list_clain.add(taskDetailClaimBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // After a parse error the method still falls through to the view updates, using
            // whatever values were read before the failing key.
            dateErr(e);
        }

        // Header and bottom bar both depend on state. A state outside 1 to 5 leaves the header
        // unchanged and hides the whole bottom bar.
        updataHeaderStatus(state, money, complate_time, refusemsg);
        updataBaseData(name, date, end_time, submit_num, submit_limit, money, d_money);
        updataDescribe(prompt);
        // The submit rows are rebuilt only when at least one claim was parsed. With an empty list,
        // the existing rows are removed so that they stay aligned with the list.
        if (list_clain.size()>0){
            updataSubmitData(list_clain);
        }else {
            ll_myTask_submitContent.removeAllViews();
        }
        updataBottom(state);
    }

    /**
     * 检查是否能完成任务的内容是否完备
     * @param list
     * @return
     */
    private boolean isFillComplate(List<TaskDetailClaimBean> list){
        // Checks items in order and stops at the first empty one. Example: with three items where
        // the second has content "", the second item's title is shown as a toast, false is
        // returned and no request is sent.
        for (int i=0; i<list.size(); i++){
            TaskDetailClaimBean taskDetailClaimBean = list.get(i);
            String content = taskDetailClaimBean.getContent();

            // Both null and the empty string count as missing content.
            if (content==null||content.equals("")){
                showToast(""+taskDetailClaimBean.getTitle());
                return false;
            }
        }

        return true;
    }

    /**
     * 提交任务
     * @param myTaskId
     * @param list
     */
    private void doSubmitTask(int myTaskId, List<TaskDetailClaimBean> list){
        try {
            // 把list组装成json
            String json = list2Json(list);
            // An empty list makes list2Json return "", so nothing is sent and no message is shown.
            if (json==null||json.equals("")){
                return;
            }
            // The post is started from a new thread; OkHttpUtils reports through the callback
            // below, which forwards the result to handler as message 4 or 5.
            new Thread(){
                @Override
                public void run() {
                    super.run();

                    List<RequestParams> paramsList = new ArrayList<>();
                    // The task id and the JSON array of all claim items are sent as two form
                    // parameters.
                    paramsList.add(new RequestParams("id", myTaskId+""));
                    paramsList.add(new RequestParams("claim", json));

                    OkHttpUtils.doPost("https://api.tasks.example/api/mission/submit_mission", paramsList, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Only transport failures land here; a rejection by the server arrives
                            // as message 5 and is handled in parseSubmitTask.
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String submitResult = response.body().string();

                            Message msg = handler.obtainMessage();
                            msg.what = 5;
                            msg.obj = submitResult;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析提交结果
     * @param submitResult
     */
    private void parseSubmitTask(String submitResult){
        try {
            JSONObject jsonObject = new JSONObject(submitResult);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("msg");
            // On code 1 a RefreshTaskEvent is posted through EventBus before the screen closes; on
            // any other code the server's msg is shown and the user stays on the screen to edit
            // and retry.
            if (code==1){
                showToast(""+message);
                EventBus.getDefault().post(new RefreshTaskEvent());
                finish();
            }else {
                showToast(""+message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there. Codes: 0 and 1 mean the detail failed or loaded, 2 and 3 mean the upload failed
     * or returned, 4 and 5 mean the submit failed or returned.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:  // 获取详细信息失败
                    refreshLayout.finishRefresh(false);
                    showToast("获取信息失败");
                    break;
                case 1:  // 获取详情信息成功
                    // The refresh is marked successful for any HTTP response; a non-1 code is
                    // dealt with inside parseDetailData.
                    refreshLayout.finishRefresh(true);
                    String detailData = (String) msg.obj;
                    parseDetailData(detailData);
                    break;
                case 2:
                    showToast("上传图片失败");
                    break;
                case 3:
                    String uploadPicData = (String) msg.obj;
                    parseUploadPic(uploadPicData);
                    break;
                case 4:
                    showToast("提交任务失败");
                    break;
                case 5:
                    String submitTaskData = (String) msg.obj;
                    parseSubmitTask(submitTaskData);
                    break;
            }
        }
    };

    /**
     * 上传图片
     * @param compressedImage
     */
    private void uploadPic(File compressedImage){
        // The request is built on a new thread and then enqueued; enqueue runs its callback on an
        // OkHttp thread, which is why both outcomes go through handler.
        new Thread(){
            @Override
            public void run() {
                super.run();

                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), compressedImage);
                // A multipart form with a single part named file, carrying the compressed file
                // under its own file name.
                MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", compressedImage.getName(), requestBody)
                        .build();

                Request request = new Request.Builder()
                        .post(multipartBody)
                        .url("https://api.tasks.example/api/Upload/alone")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 2 only shows a toast; the row keeps its old picture and
                        // list_clain is not changed.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String uploadPicData = response.body().string();

                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = uploadPicData;
                        handler.sendMessage(msg);
                    }
                });

            }
        }.start();

    }

    /**
     * 解析图片上传返回值
     * @param uploadPicData
     */
    private void parseUploadPic(String uploadPicData){
        try {
            JSONObject jsonObject = new JSONObject(uploadPicData);
            int code = jsonObject.getInt("code");
            // On code 1, data holds the stored path. It is displayed, behind the fixed base
            // address, in the row chosen before the album opened, and the raw path without that
            // base becomes the item's content. Any other code changes nothing and shows no
            // message.
            if (code==1){
                String data = jsonObject.getString("data");
                imageLoader.displayImage(context, "https://cdn.tasks.example/"+data, centerImageview);
                // From here the item counts as filled for isFillComplate and its path is what
                // list2Json sends. The row's click handler still sees the content captured when
                // the rows were built, so this does not change what a tap does until the next
                // refresh.
                list_clain.get(centerPosition).setContent(""+data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * 联系客服
     */
    private void contackKefu(){
        // Both customer service entries end up here and only show a toast.
        showToast("联系客服");
    }

    /**
     * 设置头部状态内容
     */
    private void updataHeaderStatus(int status, String money, String complate_time, String refusemsg){
        // Status 2 hides the whole status block; statuses 3 and 4 add an icon, and only 3 shows
        // the commission amount and the settlement time. Example: status 4 with refusemsg "blurry"
        // shows 审核不通过 and 原因： blurry. Any value outside 1 to 5 matches no case and leaves the
        // header as it was.
        sLog("status=="+status);
        switch (status){
            case 1:  // 审核中
                ll_myTask_status.setVisibility(View.VISIBLE);
                img_myTask_status.setVisibility(View.GONE);
                tv_myTask_status.setText("审核中");
                tv_myTask_status.setTextColor(Color.parseColor("#F04F4F"));
                ll_myTask_getCommission.setVisibility(View.GONE);
                tv_myTask_getCommission.setText("");
                tv_myTask_statusHint.setText("上传的图片或者资料信息正在审核");
                break;
            case 2:  // 进行中
                ll_myTask_status.setVisibility(View.GONE);
                img_myTask_status.setVisibility(View.GONE);
                tv_myTask_status.setText("进行中");
                tv_myTask_status.setTextColor(Color.parseColor("#F04F4F"));
                ll_myTask_getCommission.setVisibility(View.GONE);
                tv_myTask_getCommission.setText("");
                tv_myTask_statusHint.setText("");
                break;
            case 3:  // 已完成
                ll_myTask_status.setVisibility(View.VISIBLE);
                img_myTask_status.setVisibility(View.VISIBLE);
                img_myTask_status.setImageResource(R.drawable.shenhe_1);
                tv_myTask_status.setText("已完成");
                tv_myTask_status.setTextColor(Color.parseColor("#1A9F59"));
                ll_myTask_getCommission.setVisibility(View.VISIBLE);
                tv_myTask_getCommission.setText("￥"+money);
                tv_myTask_statusHint.setText("结算时间： "+complate_time);
                break;
            case 4:  // 审核失败
                ll_myTask_status.setVisibility(View.VISIBLE);
                img_myTask_status.setVisibility(View.VISIBLE);
                img_myTask_status.setImageResource(R.drawable.shenhe_2);
                tv_myTask_status.setText("审核不通过");
                tv_myTask_status.setTextColor(Color.parseColor("#F04F4F"));
                ll_myTask_getCommission.setVisibility(View.GONE);
                tv_myTask_getCommission.setText("");
                tv_myTask_statusHint.setText("原因： "+refusemsg);
                break;
            case 5:  // 待结算
                ll_myTask_status.setVisibility(View.VISIBLE);
                img_myTask_status.setVisibility(View.GONE);
                tv_myTask_status.setText("待结算");
                tv_myTask_status.setTextColor(Color.parseColor("#F04F4F"));
                ll_myTask_getCommission.setVisibility(View.GONE);
                tv_myTask_getCommission.setText("");
                tv_myTask_statusHint.setText("资料已通过初审，等待结算奖励");
                break;
        }
    }

    /**
     * 设置基本信息内容
     * @param taskName
     * @param acceptTime
     * @param submitTime
     * @param submitCount
     * @param limitCount
     * @param price
     * @param bonus
     */
    private void updataBaseData(String taskName, String acceptTime, String submitTime, int submitCount, int limitCount, String price, String bonus){
        tv_myTaskBase_taskName.setText(""+taskName);
        tv_myTaskBase_acceptTime.setText("任务领取时间："+acceptTime);
        tv_myTaskBase_submitTime.setText("请于"+submitTime+"提交");
        tv_myTaskBase_submitCount.setText("当前第"+submitCount+"次提交");
        tv_myTaskBase_limitCount.setText("提交限制次数："+limitCount+"次");

        // A zero bonus is recognised only as the exact strings "0.00" or "0", and then only the
        // base price is shown. Example: bonus "1.50" with price "2.00" shows ￥1.50+¥2.00/次, while
        // bonus "0.00" shows ¥2.00/次.
        if (bonus.equals("0.00")||bonus.equals("0")){
            tv_myTaskBase_price.setText("¥"+price+"/次");
        }else {
            tv_myTaskBase_price.setText("￥"+bonus+"+¥"+price+"/次");
        }
    }

    /**
     * 设置描述内容
     * @param describe
     */
    private void updataDescribe(String describe){
        tv_myTask_describe.setText(""+describe);
    }

    /**
     * 设置基本提交内容
     * @param list_clain
     */
    private void updataSubmitData(List<TaskDetailClaimBean> list_clain){
        // Rows are rebuilt from scratch on every call so that they match list_clain by index; only
        // items of type "1" or "2" produce a row.
        ll_myTask_submitContent.removeAllViews();
        for (int i=0; i<list_clain.size(); i++){
            TaskDetailClaimBean taskDetailClaimBean = list_clain.get(i);
            int id = taskDetailClaimBean.getId();
            int mid = taskDetailClaimBean.getMid();
            String title = taskDetailClaimBean.getTitle();
            int sort = taskDetailClaimBean.getSort();
            String type = taskDetailClaimBean.getType();
            String description = taskDetailClaimBean.getDescription();
            String note = taskDetailClaimBean.getNote();
            String content = taskDetailClaimBean.getContent();

            if (type.equals("1")){  // 文本输入
                // Inflated without a parent, so the item layout's root params are not applied;
                // full width and wrap-content height are set explicitly instead.
                View view = LayoutInflater.from(context).inflate(R.layout.item_mytask_txt, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                TextView tv_item_Mytask_txt = (TextView) view.findViewById(R.id.tv_item_Mytask_txt);
                EditText et_item_Mytask_txt = (EditText) view.findViewById(R.id.et_item_Mytask_txt);
                tv_item_Mytask_txt.setText(""+title);
                // Pre-fills the text box with the item's current content, so on a resubmission the
                // user edits the earlier answer.
                if (content!=null){
                    et_item_Mytask_txt.setText(""+content);
                }else {
                    et_item_Mytask_txt.setText("");
                }

                // 添加标志
                view.setTag(taskDetailClaimBean);

                ll_myTask_submitContent.addView(view);
            }else if (type.equals("2")){  // 图片上传
                View view = LayoutInflater.from(context).inflate(R.layout.item_mytask_img, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                TextView tv_item_Mytask_img = (TextView) view.findViewById(R.id.tv_item_Mytask_img);
                RoundedImageView img_Mytask_img_example = (RoundedImageView) view.findViewById(R.id.img_Mytask_img_example);
                RoundedImageView img_Mytask_img_add = (RoundedImageView) view.findViewById(R.id.img_Mytask_img_add);

                tv_item_Mytask_img.setText(""+title);
                // note holds the example image shown beside the upload slot, and tapping it opens
                // a full-screen preview.
                imageLoader.displayImage(context, note, img_Mytask_img_example);
                // An empty slot shows the upload placeholder; otherwise the item's current image
                // path is loaded.
                if (content==null||content.equals("")){
                    imageLoader.displayImage(context, R.drawable.upload, img_Mytask_img_add);
                }else {
                    imageLoader.displayImage(context, content, img_Mytask_img_add);
                }

                img_Mytask_img_example.setOnClickListener(v -> {
                    ArrayList<ReadPicBean> list = new ArrayList<>();
                    list.add(new ReadPicBean(note));
                    showPic(list);
                });
                // Lambdas can only capture effectively final locals, so the row index is copied
                // here for the click handler.
                int position = i;
                // An empty slot always opens the album. A filled slot opens the album only while
                // the task is in progress (2) or rejected (4), and shows the image full screen
                // otherwise. state is read at tap time, while content is the value it had when the
                // row was built.
                img_Mytask_img_add.setOnClickListener(v -> {
                    if (content==null||content.equals("")){
                        // 选择上传图片
                        centerImageview = img_Mytask_img_add;
                        centerPosition = position;
                        openAlbum();
                    }else {
                        if (state==2||state==4){
                            // 选择上传图片
                            centerImageview = img_Mytask_img_add;
                            centerPosition = position;
                            openAlbum();
                        }else {
                            // 查看大图
                            ArrayList<ReadPicBean> list = new ArrayList<>();
                            list.add(new ReadPicBean(content));
                            showPic(list);
                        }
                    }
                });

                // 添加标志
                view.setTag(taskDetailClaimBean);

                ll_myTask_submitContent.addView(view);
            }
        }
    }

    /**
     * 设置底部状态
     * @param status
     */
    private void updataBottom(int status){
        // Only state 2 shows the submit button, and only state 4 shows customer service together
        // with resubmit; every other state, including the initial -1, hides the whole bar.
        switch (status){
            case 1:  // 审核中
                ll_myTask_bottom.setVisibility(View.GONE);
                tv_myTask_submit.setVisibility(View.GONE);
                tv_myTask_kefu.setVisibility(View.GONE);
                tv_myTask_resubmit.setVisibility(View.GONE);
                break;
            case 2:  // 进行中
                ll_myTask_bottom.setVisibility(View.VISIBLE);
                tv_myTask_submit.setVisibility(View.VISIBLE);
                tv_myTask_kefu.setVisibility(View.GONE);
                tv_myTask_resubmit.setVisibility(View.GONE);
                break;
            case 3:  // 已完成
                ll_myTask_bottom.setVisibility(View.GONE);
                tv_myTask_submit.setVisibility(View.GONE);
                tv_myTask_kefu.setVisibility(View.GONE);
                tv_myTask_resubmit.setVisibility(View.GONE);
                break;
            case 4:  // 审核失败
                ll_myTask_bottom.setVisibility(View.VISIBLE);
                tv_myTask_submit.setVisibility(View.GONE);
                tv_myTask_kefu.setVisibility(View.VISIBLE);
                tv_myTask_resubmit.setVisibility(View.VISIBLE);
                break;
            case 5:  // 待结算
                ll_myTask_bottom.setVisibility(View.GONE);
                tv_myTask_submit.setVisibility(View.GONE);
                tv_myTask_kefu.setVisibility(View.GONE);
                tv_myTask_resubmit.setVisibility(View.GONE);
                break;
            default:
                ll_myTask_bottom.setVisibility(View.GONE);
                tv_myTask_submit.setVisibility(View.GONE);
                tv_myTask_kefu.setVisibility(View.GONE);
                tv_myTask_resubmit.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 查看大图
     * @param list
     */
    private void showPic(ArrayList<ReadPicBean> list){
        // Opens the preview library on the images in list, starting at index 0; every caller here
        // passes a single image.
        GPreviewBuilder.from(this)
                .setData(list)
                .setCurrentIndex(0)
                .setSingleFling(true)
                .setDrag(true)
                .setType(GPreviewBuilder.IndicatorType.Dot)
                .start();//启动
    }

    /**
     * 打开相册
     */
    private void openAlbum(){
        Intent intent = new Intent();
        // ACTION_PICK with an image MIME type asks a gallery app for one image; the result comes
        // back to onActivityResult with request code IMAGE.
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE);
    }

    /*
     * 选择图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a returned Intent there is no Uri to read, so the method stops and no upload
        // starts.
        if (data == null) {
            return;
        }
        if (requestCode == IMAGE) {
            Uri uri = data.getData();
            ImageUtil.getImageAbsolutePath(this, uri);
            try {
                // The picked Uri is copied to a file first. If that throws, createFileFromUri is
                // tried instead, and compressImage shows a toast if actualImage still ends up
                // null.
                actualImage = FileUtil.from(context, uri);
                compressImage();
            } catch (IOException e) {
                e.printStackTrace();
                actualImage = FileUtil.createFileFromUri(context, uri);
                compressImage();
            }
        }
    }

    /*
     * 压缩图片
     */
    public void compressImage() {
        if (actualImage == null) {
           ToastUtil.showToast_S(this, "没有选择图片");
        } else {
            // Compress image in main thread
            try {
                // Compressor writes a smaller copy of actualImage, and only that copy is uploaded;
                // if compression fails the error is just logged and nothing is uploaded.
                compressedImage = new Compressor(context).compressToFile(actualImage);
                uploadPic(compressedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把list组装成json
     * @param list
     * @return
     */
    private String list2Json(List<TaskDetailClaimBean> list) throws JSONException {
        // An empty list yields "", which doSubmitTask treats as nothing to send.
        if (list.size()==0){
            return "";
        }else {
            JSONArray jsonArray = new JSONArray();
            // Each item becomes one object carrying all eight fields, in list order; content holds
            // either the typed text or the uploaded image path.
            for (int i=0; i<list.size(); i++){
                JSONObject jsonObject = new JSONObject();

                TaskDetailClaimBean taskDetailClaimBean = list.get(i);
                int id = taskDetailClaimBean.getId();
                int mid = taskDetailClaimBean.getMid();
                String title = taskDetailClaimBean.getTitle();
                int sort = taskDetailClaimBean.getSort();
                String type = taskDetailClaimBean.getType();
                String description = taskDetailClaimBean.getDescription();
                String note = taskDetailClaimBean.getNote();
                String content = taskDetailClaimBean.getContent();

                jsonObject.put("id", id);
                jsonObject.put("mid", mid);
                jsonObject.put("title", title);
                jsonObject.put("sort", sort);
                jsonObject.put("type", type);
                jsonObject.put("description", description);
                jsonObject.put("note", note);
                jsonObject.put("content", content);

                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        }
    }

    @Override
    public void onLeftClick(View v) {
        // The title bar's back arrow closes the screen without submitting anything.
        finish();
    }

    /**
     * Taps on the title and on the right button are not used on this screen.
     */
    @Override
    public void onTitleClick(View v) {

    }

    @Override
    public void onRightClick(View v) {

    }
}
