/*
 * Shows a paged task list filtered by top-level category, subcategory, sort order and search
 * keyword, with pull-to-refresh and load-more. When the view is created it fetches the categories,
 * and only after that succeeds does it fetch the first page of tasks. Network callbacks pass raw
 * response bodies to the Handler, which parses them and updates the adapters in handleMessage. The
 * filter fields (type, typeson, sortValue, seek) and the paging fields (currentPage, pageCount)
 * are shared by every request, and each filter change reloads page 1 through doRefresh.
 * Subcategory and sort choices come back from a TaskTypePop through the TaskPopListener methods
 * checkType and checkSort.
 */
package com.ky.youke.fragment.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.task.TaskDetailActivity;
import com.ky.youke.adapter.task.TaskAreaAdapter;
import com.ky.youke.adapter.task.TaskCenterAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.task.TaskAreaBean;
import com.ky.youke.bean.task.TaskCenterBean;
import com.ky.youke.bean.task.TaskCenterEntity;
import com.ky.youke.bean.task.TaskTypeBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.RefreshTaskEvent;
import com.ky.youke.listener.TaskPopListener;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.popupwindow.TaskTypePop;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//任务中心
public class Fg_TaskCenter extends BaseFragment implements TaskPopListener {

    /**
     * Set in onAttach, which runs before onCreateView, so initView and the network code can use it
     * for views, toasts and preferences.
     */
    private Context context;
    //刷新加载控件
    private SmartRefreshLayout refreshLayout;
    //任务类型适配器
    private TaskAreaAdapter areaAdapter;
    //任务列表适配器
    private TaskCenterAdapter adapter;
    //任务列表
    private List<TaskCenterEntity> list_data = new ArrayList<>();
    //任务类型列表
    private List<TaskTypeBean> list_type= new ArrayList<>();
    //排序列表
    private List<TaskTypeBean> list_sort = new ArrayList<>();
    //分类列表
    private List<TaskAreaBean> list_area = new ArrayList<>();

    //输入框
    private EditText et_search;
    //查找事件
    private ImageView img_search;

    //任务类型列表布局
    private RecyclerView rv_sort;
    //任务类型列表布局管理器
    private MyLinearLayoutManager layoutManager_sort;

    //分类筛选布局
    private LinearLayout ll_show;

    //总分类布局
    private LinearLayout ll_allType;
    //总分类
    private TextView tv_type;
    //排序布局
    private LinearLayout ll_sort;
    //排序
    private TextView tv_sort;
    //任务列表布局
    private RecyclerView recyclerView;
    //任务列表布局管理器
    private MyLinearLayoutManager layoutManager;

    /**
     * currentPage is the last page requested and pageCount is the server's last_page. Both start
     * at 1, so load-more is refused until a successful response raises pageCount.
     */
    private int currentPage = 1,pageCount = 1;
    /**
     * type is the id of the category picked in the horizontal list and is sent as "type". typeson
     * is the subcategory id picked in the popup and is sent as "category". The "全部分类" entry uses
     * id 0.
     */
    private int type = 0,typeson = 0;
    //默认排序数据
    private String sortValue = "addtime";
    //搜索关键字
    private String seek = "";

    /**
     * These codes tag the Handler messages for the category and task-list requests. The
     * subcategory request uses the bare codes 4 and 5 instead.
     */
    private final int MSG_GET_AREA_MISSION_FAIL = 100,MSG_GET_AREA_MISSION_SUCCESS = 101;
    private final int MSG_GET_ALL_MISSION_FAIL = 102,MSG_GET_ALL_MISSION_SUCCESS = 103;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * every parse and adapter update below runs on that thread, not on the network thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_GET_AREA_MISSION_FAIL:
                    //加载任务分类失败
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    showToast(context,"检查网络");
                    break;
                case MSG_GET_AREA_MISSION_SUCCESS:
                    //加载任务分类成功
                    final String responBody = (String)msg.obj;
                    // Categories are parsed first, and only then is the first task page requested
                    // with the current filters, so the task list waits for the category call.
                    parseAreaData(responBody);
                    getPageData(type,typeson,sortValue,currentPage,seek);
                    break;
                case MSG_GET_ALL_MISSION_FAIL:
                    //加载任务失败
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // When page 1 fails, the list is replaced by a single entity of type 2, the
                    // load-error row. When a later page fails, currentPage is rolled back only if
                    // that page is still the latest one requested, so the next load-more asks for
                    // it again. For example, if page 3 fails, currentPage goes back to 2 and the
                    // next load-more requests 3.
                    if (currentPage == 1){
                        list_data.clear();
                        //显示加载异常
                        list_data.add(new TaskCenterEntity(2,null));
                        adapter.notifyDataSetChanged();
                    }else if (msg.arg1 == currentPage){
                        currentPage--;
                    }
                    break;
                case MSG_GET_ALL_MISSION_SUCCESS:
                    //加载任务成功
                    if (msg.arg1 != currentPage){
                        break;
                    }
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String responseBody = (String)msg.obj;
                    parseListData(responseBody);
                    break;
                // Even when the subcategory fetch fails, the popup opens with just the id 0 entry,
                // so the user can still clear the subcategory filter.
                case 4:
                    //加载任务子分类失败
                    List<TaskTypeBean> list10 = new ArrayList<>();
                    list10.add(new TaskTypeBean(0,"全部分类"));
                    showPop(context,list10,ll_show,false);
                    break;
                case 5:
                    //加载任务子分类成功
                    final String responBody2 = (String)msg.obj;
                    // Parses the subcategory list and opens the popup from the main-thread
                    // handler.
                    parseTypeData(responBody2);
                    break;
                case 6:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_task_center,container,false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_taskCenter);
        initRefresh(refreshLayout,context);

        et_search = view.findViewById(R.id.et_search);
        img_search = view.findViewById(R.id.img_search);
        rv_sort = view.findViewById(R.id.rv_sort);
        ll_show = view.findViewById(R.id.ll_show);

        ll_allType = view.findViewById(R.id.ll_allType);
        tv_type = view.findViewById(R.id.tv_type);

        ll_sort = view.findViewById(R.id.ll_sort);
        tv_sort = view.findViewById(R.id.tv_sort);
        recyclerView = view.findViewById(R.id.rv_taskCenter);
        layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        //任务列表适配器
        adapter = new TaskCenterAdapter(list_data,context);
        recyclerView.setAdapter(adapter);
        //任务类型列表管理器
        layoutManager_sort = new MyLinearLayoutManager(context,RecyclerView.HORIZONTAL,false);
        rv_sort.setLayoutManager(layoutManager_sort);
        //任务类型列表适配器
        areaAdapter = new TaskAreaAdapter(R.layout.item_task_area,list_area,context);
        rv_sort.setAdapter(areaAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context,R.drawable.custom_divider_10));
        recyclerView.addItemDecoration(itemDecoration);

        //设置监听
        adapter.setOnItemChildClickListener(childClickListener);
        areaAdapter.setOnItemChildClickListener(childClickListener);
        img_search.setOnClickListener(this);
        ll_allType.setOnClickListener(this);
        ll_sort.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // seek only mirrors the text box. Typing does not reload anything; the keyword is
                // sent with the next doRefresh, for example from the search icon, a pull or a
                // filter change.
                if (charSequence.toString().equals("")){
                    seek = "";
                }else {
                    seek = charSequence.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Fills the sort options and empties list_type, then starts the category request, which
        // leads on to the first page load.
        initSortData();
        initTypeData();
        getAreaData();
    }

    @Override
    public void initRefresh(SmartRefreshLayout layout, Context context) {
        super.initRefresh(layout, context);
        layout.setOnRefreshListener((layout1)->{
            //下拉刷新
            doRefresh();
        });
        layout.setOnLoadMoreListener((layout1)->{
            //加载更多
            if (currentPage < pageCount){
                doLoadMore();
            }else {
                layout1.finishLoadMore();
                layout1.setNoMoreData(true);
            }
        });
    }

    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (baseAdapter, view, position) -> {
        switch (view.getId()){
            case R.id.item_taskArea:
                //任务分类
                type = list_area.get(position).getId();
                tv_type.setText("全部分类");
                typeson = 0;
                doRefresh();
                break;
            case R.id.item_taskCenter:
                //任务列表详情
                go2TaskDetail(list_data.get(position).getData().getId());
                break;
        }
    };

    /**
     * EventBus subscriber: whenever a RefreshTaskEvent is posted, the list is reloaded from page
     * 1.
     */
    @Subscribe
    public void focusChanged(RefreshTaskEvent event){
        //刷新任务
        doRefresh();
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears the no-more-data flag that load-more sets at the end, and resets currentPage
        // before the request. That way the response passes the arg1 check and parseListData clears
        // the old rows.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getPageData(type,typeson,sortValue,currentPage,seek);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Incremented before the request is sent; if the request fails, the handler decrements it
        // back.
        currentPage++;
        getPageData(type,typeson,sortValue,currentPage,seek);
    }

    private void initTypeData(){
        // Only empties list_type. The subcategory entries shown in the popup are built fresh in
        // parseTypeData each time.
        list_type.clear();
    }

    private void initSortData(){
        list_sort.clear();
        // Each option's third value becomes sortValue and is sent as "order". Ids 0 and 2 both map
        // to "addtime", so the default and newest options send the same order.
        list_sort.add(new TaskTypeBean(0,"默认排序","addtime"));
        list_sort.add(new TaskTypeBean(1,"按酬劳","money"));
        list_sort.add(new TaskTypeBean(2,"按最新","addtime"));
        list_sort.add(new TaskTypeBean(3,"按截止时间","end_time"));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.img_search:
                //查找
                doRefresh();
                break;
            case R.id.ll_allType:
                sLog("type=="+type);
                //分类
                getTypeData(type);
                break;
            case R.id.ll_sort:
                //排序
                showPop(context,list_sort,ll_show,true);
                break;
        }
    }

    private void showPop(Context context,List<TaskTypeBean> list,View view,boolean isSort){
        // A new popup is built on each call and anchored to ll_show. This fragment is passed as
        // the TaskPopListener, so selections come back through checkType or checkSort.
        TaskTypePop mPop = new TaskTypePop(context,list,this,isSort,1);
        mPop.showPopupWindow(view);
    }

    //获取任务类型数据
    private void getAreaData(){
        // Both callbacks only post to the handler, so parsing and adapter updates happen in
        // handleMessage rather than in the callback.
        BjOkHttpClient.getInstance().get("https://tasks.example/api/Mission/mission_type", new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                //成功
                String responBody = response.body().string();
                Message message = handler.obtainMessage();
                message.what = MSG_GET_AREA_MISSION_SUCCESS;
                message.obj = responBody;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                //失败
                handler.sendEmptyMessage(MSG_GET_AREA_MISSION_FAIL);
            }
        });
    }

    //解析任务类型数据
    private void parseAreaData(String responseBody){
        try {
            final JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.getInt("code");
            // Only code 1 replaces the categories. Any other code, or a JSON error, keeps the
            // previous list_area, and the adapter is notified only when at least one category is
            // present.
            if (code == 1 ){
                list_area.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0){
                    for (int i = 0;i < jsonArray.length(); i++){
                        JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                        // Each array element is turned back into text and mapped by Gson onto
                        // TaskAreaBean.
                        TaskAreaBean typeBean = new Gson().fromJson(jsonObject1.toString(),TaskAreaBean.class);
                        list_area.add(typeBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        if (list_area.size() > 0){
            areaAdapter.notifyDataSetChanged();
        }
    }

    //获取任务列表数据
    private void getPageData(int type,int typeson,String sortData,int page,String key){
        // The user id is read from shared preferences, with -1 when it is missing. The int cast
        // expects the value to be stored as an Integer.
        final int id = (int) SpUtils.get(context,"id",-1);
        final String url = "https://tasks.example" + Constant.POST_ALL_TASK;
        List<RequestParams> list = new ArrayList<>();
        list.add(new RequestParams("uid",id+""));
        list.add(new RequestParams("page",page+""));
        // "name" carries the search keyword, an empty string when the box is empty. "platform" is
        // always "2".
        list.add(new RequestParams("name",key));
        list.add(new RequestParams("type",type+""));
        list.add(new RequestParams("category",typeson+""));
        list.add(new RequestParams("platform","2"));
        list.add(new RequestParams("order",sortData));

        OkHttpUtils.doPost(url, list, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Message message = handler.obtainMessage();
                message.obj = responseBody;
                message.what = MSG_GET_ALL_MISSION_SUCCESS;
                // The requested page goes with the message, so the handler can drop responses that
                // a newer request has overtaken.
                message.arg1 = page;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                //失败
                handler.sendMessage(handler.obtainMessage(MSG_GET_ALL_MISSION_FAIL, page, 0));
            }
        });
    }

    //解析任务数据
    private void parseListData(String responseBody){
        try {
            final JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.getInt("code");
            if (code == 1){
                // The list is cleared only for page 1, so later pages are added after the rows
                // already shown.
                if (currentPage == 1){
                    list_data.clear();
                }
                final JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                // last_page becomes pageCount, which the load-more listener compares against
                // currentPage.
                pageCount = jsonObject1.getInt("last_page");
                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        TaskCenterBean bean = new Gson().fromJson(object.toString(), TaskCenterBean.class);
                        // Tasks with nums of 0 or less are skipped. For example, a page of 10
                        // where 3 have nums 0 adds 7 rows.
                        if (bean != null && bean.getNums() > 0){
                            list_data.add(new TaskCenterEntity(0,bean));
                        }
                    }
                }else {
                    // An empty array on page 1 shows a single type 1 "no tasks" row; an empty
                    // later page adds nothing.
                    if (currentPage == 1){
                        //显示没有任务
                        list_data.clear();
                        list_data.add(new TaskCenterEntity(1,null));
                    }
                }
            }else {
                // A code other than 1 is treated like an empty result: page 1 shows the "no tasks"
                // row.
                if (currentPage == 1){
                    //显示没有任务
                    list_data.clear();
                    list_data.add(new TaskCenterEntity(1,null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            // A malformed page 1 also shows the "no tasks" row, not the type 2 error row used for
            // network failures.
            if (currentPage == 1){
                //显示没有任务
                list_data.clear();
                list_data.add(new TaskCenterEntity(1,null));
            }
        }
        // Notifies on every path, including when nothing was added.
        adapter.notifyDataSetChanged();
    }

    //获取任务子类型
    private void getTypeData(int id){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The id is the current top-level type. The callbacks post code 5 with the body on
                // success or code 4 on failure.
                final String url = "https://tasks.example/api/Mission/typelist?id="+id;
                OkHttpUtils.doGet(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = responseBody;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    //解析任务子类型数据
    private void parseTypeData(String responseBody){
        // A null or empty body yields a popup with only the id 0 entry.
        if (responseBody == null || responseBody.equals("")){
            List<TaskTypeBean> list = new ArrayList<>();
            list.add(new TaskTypeBean(0,"全部分类"));
            showPop(context,list,ll_show,false);
        }else {
            List<TaskTypeBean> list = new ArrayList<>();
            // The id 0 entry is always first, so the popup always opens with at least a way to
            // clear the subcategory filter. Any entries parsed after it are added behind it.
            list.add(new TaskTypeBean(0,"全部分类"));
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                int code = jsonObject.getInt("code");
                if (code == 1){
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            TaskTypeBean bean = new Gson().fromJson(object.toString(), TaskTypeBean.class);
                            if (bean != null){
                                list.add(bean);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dateErr(e);
            }
            if (list.size() > 0){
                showPop(context,list,ll_show,false);
            }
        }
    }

    //跳转任务详情页
    private void go2TaskDetail(int id){
        Intent intent = new Intent(context, TaskDetailActivity.class);
        // The detail screen receives the task id under the extra key "taskId".
        intent.putExtra("taskId",id);
        startActivity(intent);
    }

    @Override
    public void checkType(TaskTypeBean typeBean) {
        sLog(typeBean.getName());
        // A subcategory was chosen: its name goes into the label, its id becomes typeson, and page
        // 1 is reloaded.
        tv_type.setText(typeBean.getName());
        typeson = typeBean.getId();
        doRefresh();
    }

    @Override
    public void checkSort(TaskTypeBean typeBean) {
        sLog(typeBean.getName());
        tv_sort.setText(typeBean.getName());
        // A sort option was chosen: its order value replaces sortValue, and page 1 is reloaded.
        sortValue = typeBean.getSortValue();
        doRefresh();
    }
}
