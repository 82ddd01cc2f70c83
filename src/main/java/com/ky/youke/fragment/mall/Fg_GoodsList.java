/*
 * Shows a paged two-column grid of goods loaded by page number, where pull-to-refresh goes back to
 * page 1 and load-more asks for the next page. getGoodsData only passes the raw reply, or a
 * failure, to handler as a message, and handler closes the refresh gestures and hands the body to
 * parseGoodsData. currentPage and havaMoreData are shared by the listeners, the handler and the
 * parser: load-more raises the page, a failed later page lowers it again, and a code 0 reply ends
 * paging. list_goods holds GoodsEntity items whose first argument marks the kind: 0 wraps a
 * GoodsBean, while 1 and 2 carry no bean and stand in for an empty page 1 and a failed page 1.
 */
package com.ky.youke.fragment.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.mall.GoodsDetailActivity;
import com.ky.youke.adapter.mall.GoodsListAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.mall.GoodsBean;
import com.ky.youke.bean.mall.GoodsEntity;
import com.ky.youke.custom.MyGridLayoutManager;
import com.ky.youke.custom.MyItemDecoration;
import com.ky.youke.network.BjOkHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_GoodsList extends BaseFragment {

    private Context context;
    private RecyclerView recyclerView;


    private GoodsListAdapter adapter;
    private List<GoodsEntity>list_goods = new ArrayList<>();

    /**
     * Always the page most recently asked for. doRefresh sets it to 1, doLoadMore raises it before
     * the request, and a failure on a later page lowers it back.
     */
    private int currentPage = 1;




    private SmartRefreshLayout refreshLayout;


    /**
     * Set to false only by a code 0 reply, and set back to true by doRefresh.
     */
    private boolean havaMoreData = true;

    private MyGridLayoutManager layoutManager;



    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_goods_list, container, false);

        initView(view);

        return view;
    }


    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_goodsList);
        initRefresh(refreshLayout,context);


        recyclerView = (RecyclerView) view.findViewById(R.id.rv_goodsList);

        // Grid with two columns.
        layoutManager = new MyGridLayoutManager(context,2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GoodsListAdapter(list_goods,context);
        recyclerView.setAdapter(adapter);



        MyItemDecoration decoration = new MyItemDecoration(0,10);
        recyclerView.addItemDecoration(decoration);


        adapter.setOnItemChildClickListener(childClickListener);


        // Loads page 1 as soon as the view is built.
        getGoodsData(currentPage);
    }

    /**
     * Only clicks on the child view with id item_goods open a detail screen, using the GoodsBean
     * wrapped at that adapter position.
     */
    BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {

        switch (view.getId()){

            case R.id.item_goods:

                go2Detail(list_goods.get(position).getData());

                break;
        }


    };


    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);

        //下拉刷新
        refreshLayout.setOnRefreshListener(refreshLayout3 -> doRefresh());

        //上拉加载
        refreshLayout.setOnLoadMoreListener(refreshLayout3 -> {

            // Once paging has ended, the gesture is closed at once and the footer is switched to
            // its no-more state, with no request sent.
            if (havaMoreData){
                doLoadMore();
            }else {
                refreshLayout3.finishLoadMore();
                refreshLayout3.setNoMoreData(true);
            }



        });


    }


    @Override
    public void doRefresh() {
        super.doRefresh();

        // The flag and the footer are reset before page 1 is fetched, so load-more works again
        // after an earlier end of data.
        havaMoreData = true;
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getGoodsData(currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();

        // The page is raised before the request. If that request fails the handler lowers it, so
        // after page 3 fails the value is 2 again and the next load-more asks for page 3 once
        // more.
        currentPage++;
        getGoodsData(currentPage);
    }



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

                case MSG_GET_GOODS_FIAL:

                    // Both gestures are closed as failed, since either a refresh or a load-more
                    // may be the one waiting.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);


                    // A failed first page replaces the list with one kind-2 placeholder. A failed
                    // later page leaves the shown goods alone and only rolls back the page number.
                    if (currentPage==1){
                        list_goods.clear();
                        list_goods.add(new GoodsEntity(2,null));
                        adapter.notifyDataSetChanged();
                    }else {
                        currentPage--;
                    }

                    break;


                case MSG_GET_GOODS_SUCCESS:


                    // The gestures are closed as successful because a reply arrived. Whether it
                    // holds goods is decided in parseGoodsData.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);

                    String resp2 = (String) msg.obj;
                    parseGoodsData(resp2);

                    break;
            }

        }
    };


    private final int MSG_GET_GOODS_FIAL = 100;
    private final int MSG_GET_GOODS_SUCCESS = 101;

    private void getGoodsData(int page){

        // The page number is sent as a query parameter.
        String url = "https://api.shop.example/api/index/getgoods?page="+page;


        BjOkHttpClient.getInstance().get(url, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {


                // The body is read inside the callback, and only the resulting string reaches the
                // handler.
                String res = response.body().string();

                Message msg = handler.obtainMessage();
                msg.what = MSG_GET_GOODS_SUCCESS;
                msg.obj = res;
                handler.sendMessage(msg);


            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_GET_GOODS_FIAL);
            }
        });




    }



    private void parseGoodsData(String res){

        sLog(res);


        try {

            JSONObject object = new JSONObject(res);

            int code = object.getInt("code");

            // Page 1 is cleared before any branch runs, so a refresh always replaces the old goods
            // instead of appending to them.
            if (currentPage==1){
                list_goods.clear();
            }

            // Code 0 means no more goods. Paging stops, the footer shows no more data, and on page
            // 1 a kind-1 placeholder is shown in place of the list.
            if (code==0){

                havaMoreData = false;

                if (currentPage==1){

                    list_goods.clear();
                    GoodsEntity entity = new GoodsEntity(1, null);
                    list_goods.add(entity);

                }
                refreshLayout.setNoMoreData(true);
            }else if (code==1){

                // With code 1, each element of "list" is parsed by Gson into a GoodsBean, wrapped
                // as a kind-0 entry and appended. A second page of 10 items after a first page of
                // 10 gives 20 entries.
                JSONArray jsonArray = object.getJSONArray("list");

                if (jsonArray!=null&&jsonArray.length()>0){

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object11 = (JSONObject) jsonArray.get(i);

                        GoodsBean bean = new Gson().fromJson(object11.toString(), GoodsBean.class);

                        GoodsEntity entity = new GoodsEntity(0, bean);
                        list_goods.add(entity);
                    }


                }else if (currentPage==1){

                    list_goods.clear();
                    list_goods.add(new GoodsEntity(1,null));
                }


            }else if (currentPage==1){

                list_goods.clear();
                list_goods.add(new GoodsEntity(1,null));
            }

        } catch (JSONException e) {
            e.printStackTrace();

            dateErr(e);
            if (currentPage==1){

                list_goods.clear();
                list_goods.add(new GoodsEntity(1,null));
            }
        }

        // A single notify at the end covers every branch above, including the catch.
        adapter.notifyDataSetChanged();

    }

    //私密  跳转到 商品详情
    private void go2Detail(GoodsBean bean){

        Intent intent = new Intent(context, GoodsDetailActivity.class);
        // The detail screen receives the bean's id under the "goodsId" extra.
        intent.putExtra("goodsId",bean.getId());
        startActivity(intent);
    }


}
