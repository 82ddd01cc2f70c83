/*
 * Lets the user search goods by keyword and list the results. The search button or a pull-down
 * loads page 1, and pulling up fetches the next pages. The call path is doRefresh or doLoadMore,
 * then goSearch (checks the keyword and page), then getGoodsList (posts uid, page and key), then
 * mHandler on the main thread. mHandler passes the body to parseGoodsData, which adds rows to
 * mGoodsData and notifies the adapter. mGoodsData is shared: the adapter reads it for every row
 * and the item-click listener indexes into it. mCurrentPage and mPageCount together decide whether
 * another page may be requested.
 */
package com.ky.youke.activity.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.mall.GoodsBean;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends BaseActivity {

    /**
     * Holds the results of every loaded page in the order the server returned them, and is emptied
     * whenever page 1 is loaded.
     */
    private List<GoodsBean> mGoodsData = new ArrayList<>();

    private TextView mTvSearch;
    private ListView mLvGoods;
    private SmartRefreshLayout mSrl;
    private ImageView mIvBack;
    private EditText mEtSearch;
    private ImageView mClean;

    /**
     * A 1-based page number sent as the "page" parameter. It is reset to 1 on each refresh.
     */
    private int mCurrentPage = 1;

    /**
     * Starts at 10 until a successful response replaces it with that response's top-level "page"
     * value. If that field is missing, optInt gives 0, which stops further paging.
     */
    private int mPageCount = 10;

    private GoodsAdapter mAdapter;

    private final int MSG_GET_GOODS_LIST_SUCCESS = 100;
    private final int MSG_GET_GOODS_LIST_FAIL = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mall_search);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mLvGoods = findViewById(R.id.goods_lv);
        mSrl = findViewById(R.id.sfl);
        // This wires pull-down to doRefresh and pull-up to the load-more check. The rest of the
        // views are found after it.
        initRefresh(mSrl, MallActivity.this);

        mEtSearch = findViewById(R.id.et_search);
        mIvBack = findViewById(R.id.iv_back);
        mClean = findViewById(R.id.iv_clean);
        mTvSearch = findViewById(R.id.tv_search);

        //搜索栏后退按钮点击
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //搜索按钮点击
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoRefresh plays the refresh animation and fires the refresh listener, so the
                // button and the pull-down share the doRefresh path.
                mSrl.autoRefresh();
            }
        });
        //清空搜索关键字
        mClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the keyword is cleared; the current results stay on screen.
                mEtSearch.setText("");
            }
        });

        mAdapter = new GoodsAdapter(MallActivity.this);
        mLvGoods.setAdapter(mAdapter);

        mLvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The raw position indexes mGoodsData directly. This relies on the list having no
                // header rows, so that i equals the adapter position.
                MallActivity.this.go2Detail(mGoodsData.get(i));
            }
        });
    }

    /**
     * 跳转到商品详情界面
     * @param goodsData
     */
    private void go2Detail(GoodsBean goodsData) {
        startActivity(new Intent(MallActivity.this, GoodsDetailActivity.class)
        .putExtra("goodsId", goodsData.getId()));
    }

    /**
     * 获取商品
     **/
    private void goSearch() {
        String goodsKey = mEtSearch.getText().toString();
        // With an empty keyword no request is sent. The page increment made by doLoadMore is
        // undone (for example 3 goes back to 2), and both indicators are finished here because no
        // response will finish them.
        if (TextUtils.isEmpty(goodsKey)) {
            ToastUtil.showToast_L(this, "请输入要搜索的商品");
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            mSrl.finishLoadMore();
            mSrl.finishRefresh();
            return;
        }
        // Clearing on page 1 removes old results at once, before the new request returns.
        if (mCurrentPage == 1) {
            mGoodsData.clear();
            mAdapter.notifyDataSetChanged();
        }
        getGoodsList(goodsKey);
    }

    private void getGoodsList(String goodsKey) {
        BjOkHttpClient bjOkHttpClient = BjOkHttpClient.getInstance();
        Map<String, String> params = new HashMap<>();
        int uid = (int) SpUtils.get(this, "id", -1);
        params.put("uid", uid + "");
        params.put("page", mCurrentPage + "");
        params.put("key", goodsKey);
        bjOkHttpClient.post("https://api.example/api/index/getgoods", params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read into a string on the callback side, so the handler receives
                // plain text.
                String jsonString = response.body().string();
                Message message = mHandler.obtainMessage();
                message.what = MSG_GET_GOODS_LIST_SUCCESS;
                message.obj = jsonString;
                mHandler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_GET_GOODS_LIST_FAIL);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_GOODS_LIST_SUCCESS:
                    String jsonString = (String) msg.obj;
                    parseGoodsData(jsonString);
                    break;
                case MSG_GET_GOODS_LIST_FAIL:
                    mSrl.finishLoadMore();
                    mSrl.finishRefresh();
                    ToastUtil.showToast_L(MallActivity.this, "搜索失败，请重试");
                    break;
            }
        }
    };

    private void parseGoodsData(String jsonString) {
        // Both indicators are finished before parsing, so they stop even when parsing throws or
        // the code is not 1.
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                // The expected shape is {"code":1,"page":N,"data":{"data":[...]}}. The opt methods
                // return null instead of throwing, so a missing list just adds no rows.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONArray dataArray = dataObject == null ? null : dataObject.optJSONArray("data");
                mPageCount = jsonObject.optInt("page");
                // Clearing again when the page-1 response arrives means a refresh replaces the
                // list instead of appending to it.
                if (mCurrentPage == 1) {
                    mGoodsData.clear();
                }
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = (JSONObject) dataArray.get(i);
                        Gson gson = new Gson();
                        GoodsBean bean = gson.fromJson(data.toString(), GoodsBean.class);
                        mGoodsData.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MallActivity.this.dateErr(e);
        }
        // The adapter is notified after the try block, so the list redraws after a success, a
        // non-1 code or a parse error.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        mCurrentPage = 1;
        goSearch();
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Once the last known page is loaded, nothing is requested. Otherwise the next page is
        // fetched; for example, with page 2 of 5 the next request is page 3.
        if (mCurrentPage >= mPageCount) {
            mSrl.finishRefresh();
        } else {
            mCurrentPage++;
            goSearch();
        }
    }

    @Override
    public void initRefresh(SmartRefreshLayout sfl, Context context) {
        super.initRefresh(sfl, context);
        sfl.setEnableRefresh(true);
        sfl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                MallActivity.this.doRefresh();
            }
        });
        //还有下一页时加载更多，否则提示没有更多数据
        sfl.setOnLoadMoreListener(refreshLayout -> {
            if (mCurrentPage < mPageCount) {
                doLoadMore();
            } else {
                refreshLayout.finishLoadMore();
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    /**
     * 商品列表适配器
     */
    class GoodsAdapter extends BaseAdapter {

        /**
         * The adapter reads the outer mGoodsData directly, so that list must be updated before
         * notifyDataSetChanged is called.
         */
        private LayoutInflater mInflater;
        private Context mContext;

        private GlideImageLoader imageLoader = new GlideImageLoader();

        public GoodsAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mGoodsData.size();
        }

        @Override
        public Object getItem(int i) {
            return mGoodsData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position itself serves as the item id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled. A new row is inflated only when there is no view to reuse, and
            // its child views are cached in a GoodsHolder stored as the row's tag.
            GoodsHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.fragment_mall_goods, null);
                holder = new GoodsHolder();
                holder.ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
                holder.tvDesc = (TextView) view.findViewById(R.id.tv_goods_detail);
                holder.tvPrice = (TextView) view.findViewById(R.id.tv_goods_price);
                holder.tvGoldPrice = (TextView) view.findViewById(R.id.tv_goods_gold_price);
                holder.tvOriginalPrice = (TextView) view.findViewById(R.id.tv_goods_original_price);
                holder.getTvOriginalGoldenPrice = (TextView) view.findViewById(R.id.tv_goods_gold_original_price);
                view.setTag(holder);
            } else {
                holder = (GoodsHolder) view.getTag();
            }
            // The image is loaded into the recycled ImageView, which replaces the picture left
            // from the row it showed before.
            String image = mGoodsData.get(position).getImage();
            imageLoader.displayImage(MallActivity.this,
                    image, holder.ivPicture);
            holder.tvDesc.setText(mGoodsData.get(position).getTitle());
            holder.tvPrice.setText("￥" + mGoodsData.get(position).getDiscount_price());
            holder.tvGoldPrice.setText(mGoodsData.get(position).getDiscount_goldcoin());
            holder.tvOriginalPrice.setText("￥" + mGoodsData.get(position).getPrice());
            holder.getTvOriginalGoldenPrice.setText(mGoodsData.get(position).getGoldcoin());

            return view;
        }
    }

    /**
     * Caches one row's child views so that getView does not search for them again on each reuse.
     */
    class GoodsHolder {

        ImageView ivPicture;
        TextView tvDesc;
        TextView tvPrice;
        TextView tvGoldPrice;
        TextView tvOriginalPrice;
        TextView getTvOriginalGoldenPrice;
    }
}
