/*
 * Shows one task's details fetched from an HTTP API and lets the user accept it. Network callbacks
 * only post numbered messages to a Handler, which then finishes the pull-to-refresh and hands the
 * body to parseTaskData or parseAcceptTask. Parsing fills the text views and rebuilds one row per
 * step, each with a tappable image grid. A successful accept opens MyTaskDetailActivity with the
 * returned record id and closes this page. A refused accept shows a result dialog whose listener
 * is this activity.
 */
package com.ky.youke.activity.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.activity.mine.LevelActivity;
import com.ky.youke.adapter.task.TaskStepImgAdapter;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.mall.ReadPicBean;
import com.ky.youke.bean.task.TaskDetailStepBean;
import com.ky.youke.custom.MyGridView;
import com.ky.youke.dialog.AcceptTaskResultDialog;
import com.ky.youke.listener.AcceptTaskListener;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.SpUtils;
import com.previewlibrary.GPreviewBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity implements AcceptTaskListener {

    private Context context = this;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;

    private TextView tv_taskDetail_taskName; //任务名
    private TextView tv_taskDetail_taskNum; //任务数量
    private TextView tv_taskDetail_startTime; //任务开始时间
    private TextView tv_taskDetail_endTime;  //任务结束时间
    private TextView tv_taskDetail_price;  //任务收益
    private LinearLayout ll_taskDetail_SVIP;//VIP布局
    private TextView tv_taskDetail_SVIP;  //SVIP等级
    private TextView tv_taskDetail_acceptTime; //任务领取时间
    private TextView tv_taskDetail_submitTime; //任务提交时间
    private TextView tv_taskDetail_submitLong; //提交任务时长
    private TextView tv_taskDetail_submitFrequency;//提交任务次数
    private TextView tv_taskDetail_paymentTime; //预计结算时间
    private TextView tv_taskDetail_describe; //任务说明
    private LinearLayout ll_taskDetail_taskStep; //任务操作步骤


    private TextView tv_taskDetail_accept; //立即领取

    /**
     * Overwritten in onCreate; a missing "taskId" extra yields 0, not this -1.
     */
    private int taskId = -1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_task_detail);

        taskId = getIntent().getIntExtra("taskId", 0);

        initView();
    }

    @Override
    public void initView() {
        super.initView();

        titleBar = findViewById(R.id.tb_taskDetail);
        refreshLayout = findViewById(R.id.refresh_taskDetail);
        // Installs the pull-to-refresh behaviour from the override below before the first fetch
        // starts.
        initRefresh(refreshLayout, context);


        tv_taskDetail_taskName = findViewById(R.id.tv_taskDetail_taskName);
        tv_taskDetail_taskNum = findViewById(R.id.tv_taskDetail_taskNum);
        tv_taskDetail_startTime = findViewById(R.id.tv_taskDetail_startTime);
        tv_taskDetail_endTime = findViewById(R.id.tv_taskDetail_endTime);
        tv_taskDetail_price = findViewById(R.id.tv_taskDetail_price);
        ll_taskDetail_SVIP = findViewById(R.id.ll_taskDetail_SVIP);
        tv_taskDetail_SVIP = findViewById(R.id.tv_taskDetail_SVIP);
        tv_taskDetail_acceptTime = findViewById(R.id.tv_taskDetail_acceptTime);
        tv_taskDetail_submitTime = findViewById(R.id.tv_taskDetail_submitTime);
        tv_taskDetail_submitLong = findViewById(R.id.tv_taskDetail_submitLong);
        tv_taskDetail_submitFrequency = findViewById(R.id.tv_taskDetail_submitFrequency);
        tv_taskDetail_paymentTime = findViewById(R.id.tv_taskDetail_paymentTime);
        tv_taskDetail_describe = findViewById(R.id.tv_taskDetail_describe);
        ll_taskDetail_taskStep = findViewById(R.id.ll_taskDetail_taskStep);

        tv_taskDetail_accept = findViewById(R.id.tv_taskDetail_accept);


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

        // Both views route to this activity's onClick, which branches on the view id.
        tv_taskDetail_SVIP.setOnClickListener(this);
        tv_taskDetail_accept.setOnClickListener(this);



        // Initial load; its result reaches the views only through the handler.
        getTaskData(taskId);
    }


    @Override
    public void initRefresh(SmartRefreshLayout refresh, Context context) {
        super.initRefresh(refresh, context);
        refresh.setOnRefreshListener((refreshLayout)->{
            doRefresh();
        });
        // Only pull-down refresh is used; this page has nothing to page through.
        refresh.setEnableLoadMore(false);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getTaskData(taskId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_taskDetail_SVIP: //SVIP等级查看
                // The stored level defaults to -1 when absent, which sends the user to
                // LevelActivity; only level 5 is treated as the top level.
                int memberLevle =  (int)SpUtils.get(context,"level",-1);
                if(memberLevle == 5){
                    showToast("您已是最高等级会员");
                }else{
                    startActivity(new Intent(context, LevelActivity.class));
                }
                break;

            case R.id.tv_taskDetail_accept:  //立即领取

                acceptTask(taskId);
                break;
        }
    }




    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    refreshLayout.finishRefresh(false);
                    break;
                case 1:
                    // Success here only means a body arrived; whether the server accepted the
                    // request is decided later from its code field.
                    refreshLayout.finishRefresh(true);
                    String taskdetailString = (String)msg.obj;
                    parseTaskData(taskdetailString);
                    break;

                case 2:
                    showToast("领取任务失败");
                    break;

                case 3:
                    String accept = (String)msg.obj;
                    parseAcceptTask(accept);
                    break;
            }
        }
    };


    /**
     * 获取任务数据
     */
    private void getTaskData(int taskId){
        // The user id comes from SpUtils with -1 when none is stored and is sent as uid along with
        // the task id.
        int id = (int) SpUtils.get(context, "id",-1); //用户id
        String url = "https://api.task.example/api/mission/missiondetail?uid=" + id + "&id=" + taskId;

        BjOkHttpClient.getInstance().get(url, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read into a string here and passed as the message object, so parsing
                // and view updates happen later in the handler.
                String data = response.body().string();

                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(0);
            }
        });
    }


    private void parseTaskData(String str){

        List<TaskDetailStepBean> stepList = new ArrayList<>();

        // A null or empty body is ignored and leaves the current views untouched.
        if(str != null && !str.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.getInt("code");
                // Only code 1 fills the views; any other code leaves the previous content in place
                // and shows no message.
                if(code == 1){
                    int status = jsonObject.getInt("status");
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    int id = dataObject.getInt("id");
                    String name = dataObject.getString("name");
                    String addtime = dataObject.getString("addtime"); //任务发布时间
                    int num = dataObject.getInt("num"); //任务总数量
                    int nums = dataObject.getInt("nums"); //任务剩余数量
                    String money = dataObject.getString("money"); //任务收益
                    String start_time = dataObject.getString("start_time"); //任务开始时间
                    String end_time = dataObject.getString("end_time"); //任务结束时间
                    String describe = dataObject.getString("describe"); //任务说明
                    String prompt = dataObject.getString("prompt"); //提示
                    String push = dataObject.getString("push"); //推荐
                    String member_money = dataObject.getString("member_money"); //会员收益
                    String receive_time = dataObject.getString("receive_time"); //领取任务时间说明
                    String submit_time = dataObject.getString("submit_time"); //提交时间说明
                    String settlement_day = dataObject.getString("settlement_day"); //结算时间说明

                    String task_time = dataObject.getString("task_time"); //任务时长(单位/小时)

                    String icon = dataObject.getString("icon");
                    int receive_limit = dataObject.getInt("receive_limit"); //可领取任务数量
                    int submit_limit = dataObject.getInt("submit_limit"); //提交任务的最大次数
                    String type = dataObject.getString("type");
                    String sontype = dataObject.getString("sontype");
                    int cutoff = dataObject.getInt("cutoff");
                    // optString gives an empty string when d_money is missing, which
                    // updataTaskBaseData treats as no extra amount; the getString and getInt reads
                    // around it throw instead and abort the parse.
                    String d_money = dataObject.optString("d_money");

                    updataTaskBaseData(name, num, nums, start_time, end_time, money, d_money);
                    updataTaskDescribe(describe);
                    // submit_limit is shown as the submission count and task_time as the duration
                    // in hours.
                    updataTaskTime(receive_time, submit_time, task_time, submit_limit+"", settlement_day);

                    JSONArray stepArray = dataObject.getJSONArray("step");
                    if(stepArray != null && stepArray.length() > 0){
                        for (int i = 0; i < stepArray.length(); i++) {
                            // The casts assume each step is a JSON object and each img entry a
                            // string.
                            JSONObject object = (JSONObject)stepArray.get(i);
                            int id2 = object.getInt("id"); //步骤id
                            String description = object.getString("description"); //步骤内容
                            String link = object.getString("link");
                            int sort = object.getInt("sort");
                            int mid = object.getInt("mid");
                            JSONArray imgArray = object.getJSONArray("img");
                            List<String> imgS = new ArrayList<>();
                            if(imgArray != null && imgArray.length() > 0){
                                for (int j = 0; j < imgArray.length(); j++) {
                                    String imgPath = (String)imgArray.get(j);
                                    imgS.add(imgPath);
                                }
                            }

                            // The numeric step id is stored as a string, and steps keep their
                            // response order rather than being sorted by sort.
                            TaskDetailStepBean taskDetailStepBean = new TaskDetailStepBean(id2 + "", description, link, sort, mid, imgS);
                            stepList.add(taskDetailStepBean);
                        }
                    }

                    JSONArray claimArray = dataObject.getJSONArray("claim");
                    if(claimArray != null && claimArray.length() > 0){
                        for (int i = 0; i < claimArray.length(); i++) {
                            JSONObject object = (JSONObject)claimArray.get(i);
                            int id2 = object.getInt("id");
                            int mid = object.getInt("mid"); //任务id
                            String ctitle = object.getString("title"); //要求标题
                            int csort = object.getInt("sort");
                            String ctype = object.getString("type");
                            String cdescription = object.getString("description"); //要求说明
                            String cnote = object.getString("note"); //要求描述
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // stepList lives outside the try, so steps parsed before the failing field are
                // still rendered below. Example: if the third step lacks link, the first two steps
                // appear.
                dateErr(e);
            }

            // An empty step list skips the rebuild, so steps from an earlier load stay on screen.
            if(stepList.size() > 0){
                updataTaskStep(stepList);
            }

        }

    }

    /**
     * 显示任务基本信息
     */
    private void updataTaskBaseData(String taskName, int taskNum, int taskRemaining, String startTime, String endTime, String money, String d_money){
        tv_taskDetail_taskName.setText("" + taskName);
        tv_taskDetail_taskNum.setText("任务数量 " + taskNum + "      还剩" + taskRemaining);
        tv_taskDetail_startTime.setText("任务开始时间：" + startTime);
        tv_taskDetail_endTime.setText("任务结束时间：" + endTime);
        // An empty string and the exact strings "0.00" and "0" count as no extra amount. Example:
        // d_money "5" and money "2.00" give "￥5+¥2.00/次".
        if(TextUtils.isEmpty(d_money) || d_money.equals("0.00") || d_money.equals("0")){
            tv_taskDetail_price.setText("¥" + money + "/次");
        }else{
            tv_taskDetail_price.setText("￥" + d_money + "+¥" + money + "/次");
        }
    }

    /**
     * 隐藏SVIP信息
     */
    private void updataSVIP(){
        ll_taskDetail_SVIP.setVisibility(View.GONE);
    }

    private void updataTaskTime(String accept_time, String submit_time, String submit_long, String submit_frequency, String paymeny_time){
        tv_taskDetail_acceptTime.setText("任务领取时间：" + accept_time);
        tv_taskDetail_submitTime.setText("任务提交时间：" + submit_time);
        tv_taskDetail_submitLong.setText("提交任务时长：" + submit_long + "小时");
        tv_taskDetail_submitFrequency.setText("提交任务次数：" + submit_frequency + "次");

        tv_taskDetail_paymentTime.setText("预计结款时间：" + paymeny_time + "天");

    }

    private void updataTaskDescribe(String str){
        tv_taskDetail_describe.setText("" + str);
    }

    private void updataTaskStep(List<TaskDetailStepBean> stepList){
        // Cleared first so each refresh replaces the step rows instead of appending to them.
        ll_taskDetail_taskStep.removeAllViews();

        for (int i = 0; i < stepList.size(); i++) {
            TaskDetailStepBean stepBean = stepList.get(i);
            String stepContent = stepBean.getDescription();
            List<String> imgs = stepBean.getImgs();

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_task_step_taskdetail, null);
            // Inflating with a null parent drops the root layout params from the XML, so
            // full-width, wrap-height params are set by hand.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView step = itemView.findViewById(R.id.tv_item_taskStep);
            MyGridView gridView = itemView.findViewById(R.id.gride_tasksStep);

            LinearLayout ll_link = itemView.findViewById(R.id.ll_link);
            TextView tv_link = itemView.findViewById(R.id.tv_link_value);
            String link = stepBean.getLink();
            // A null or empty link hides the link row; otherwise the row is shown with the link
            // text.
            if(TextUtils.isEmpty(link)){
                ll_link.setVisibility(View.GONE);
            }else{
                ll_link.setVisibility(View.VISIBLE);
                tv_link.setText(link);
            }

            step.setText("" + stepContent);
            TaskStepImgAdapter imgAdapter = new TaskStepImgAdapter(context, imgs);
            gridView.setAdapter(imgAdapter);
            // Tapping an image previews only that image: a one-item list opened at index 0, taken
            // from the imgs list captured for this step.
            gridView.setOnItemClickListener((parent, view, position, id)->{
                ArrayList<ReadPicBean> list = new ArrayList<>();
                list.add(new ReadPicBean(imgs.get(position)));
                showPic(list);
            });

            ll_taskDetail_taskStep.addView(itemView);

        }
    }

    //大图预览
    private void showPic( ArrayList<ReadPicBean> list) {
        GPreviewBuilder.from(this)
                .setData(list)
                .setCurrentIndex(0)
                .setSingleFling(true)
                .setDrag(true)
                .setType(GPreviewBuilder.IndicatorType.Dot)
                .start();

    }


    private void acceptTask(int taskId){
        int id = (int) SpUtils.get(context, "id",-1); //用户id
        // The task is sent as mid here, while the detail request sends it as id.
        String url = "https://api.task.example/api/mission/accept_mission?uid=" + id + "&mid=" + taskId; //领取任务
        BjOkHttpClient.getInstance().get(url, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String data = response.body().string();

                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                // Only a transport failure reaches here; a server refusal arrives as code 3 with a
                // body.
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void parseAcceptTask(String str){
        try {
            JSONObject receiveJsonObject = new JSONObject(str);
            int code = receiveJsonObject.getInt("code");
            if(code == 1){
                // data is optional: without it the id falls back to 0 and the next screen still
                // opens.
                JSONObject dataObject = receiveJsonObject.optJSONObject("data");
                int id = dataObject != null ? dataObject.optInt("id") : 0;
                showToast("领取成功");
                go2MyTaskDetailActivity(id);
            }else {
                // A missing msg throws and goes to dateErr, so neither the dialog nor the toast is
                // shown.
                String message = receiveJsonObject.getString("msg");
                // This activity is the dialog's listener, so the dialog's acceptSucceed callback
                // closes this page.
                showAcceptDialog("领取失败", message + "", this, false);
                showToast(message + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Passes the accepted record id as myTaskId and finishes this page, so going back skips the
     * task detail.
     */
    private void go2MyTaskDetailActivity(int id){
        Intent intent = new Intent(context, MyTaskDetailActivity.class);
        intent.putExtra("myTaskId", id);
        startActivity(intent);
        finish();
    }

    private void showAcceptDialog(String title, String content, AcceptTaskListener listener, boolean cancel) {
        AcceptTaskResultDialog acceptTaskResultDialog = new AcceptTaskResultDialog(title, content, listener, cancel);
        getSupportFragmentManager()
                .beginTransaction()
                .add(acceptTaskResultDialog, "AcceptTaskResultDialog")
                .commitAllowingStateLoss();
    }

    @Override
    public void acceptSucceed() {
        finish();
    }

    @Override
    public void acceptFaild() {

    }
}
