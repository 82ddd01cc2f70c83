/*
 * Builds the mall screen, which has a category ListView and a goods ListView. initView starts
 * getTypeData, and parseTypeData fills mTypeData and then calls getGoodsList for the selected
 * category. Tapping a category, pulling to refresh or loading more all lead to getGoodsList with
 * mCurrentPage and mTypeIndex set first. Every network callback only posts a message to mHandler,
 * and goods messages carry the category index and page in arg1 and arg2, so replies that no longer
 * match the current selection are dropped. Both adapters read mTypeData and mGoodsData directly,
 * so each change to those lists is followed by notifyDataSetChanged.
 */
package com.ky.youke.fragment.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.mall.GoodsDetailActivity;
import com.ky.youke.activity.mall.MallActivity;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.mall.GoodsBean;
import com.ky.youke.bean.mall.GoodsTypeBean;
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
import org.json.JSONObject;

/**
 *  商城分类  商城首页  都在这
 *
 */

public class Fg_Mall extends BaseFragment {

    private ImageView mIvSearch;

    /**
     * The Activity given in onAttach. It is used for intents, SpUtils, image loading and resource
     * colours.
     */
    private Activity context;

    private SmartRefreshLayout mRefreshLayout;
    private ListView mLvType, mLvGoods;
    // 当前页
    private int mCurrentPage = 1;
    // 接口返回的分页
    private int mPageCount = 10;
    // 商品适配器
    private GoodsAdapter mGoodsAdapter;
    // 分类适配器
    private TypeAdapter mTypeAdapter;
    // 默认第一个按钮
    private int mTypeIndex = 0;
    // 分类数据
    private List<GoodsTypeBean> mTypeData = new ArrayList<>();
    // 商品数据
    private List<GoodsBean> mGoodsData = new ArrayList<>();

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mall, container, false);

        initView(view);

        return view;
    }


    @Override
    public void initView(View view) {
        super.initView(view);

        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sfl);


        mIvSearch = (ImageView) view.findViewById(R.id.iv_search);
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2MallSearchActivity();
            }
        });


        initRefresh(mRefreshLayout,context);


        mLvType = (ListView) view.findViewById(R.id.goods_type_lv);
        mTypeAdapter = new TypeAdapter(getContext());
        mLvType.setAdapter(mTypeAdapter);


        mLvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category tap resets paging and then asks for page 1 of the new index. Because
                // mTypeIndex changes before the request, late replies for the old category fail
                // the check in the handler.
                mCurrentPage = 1;
                mPageCount = 10;
                mTypeIndex = position;

                getGoodsList("");

                // Moves the white highlight to the tapped row.
                mTypeAdapter.setSelect(position);
                mTypeAdapter.notifyDataSetChanged();
            }
        });


        mLvGoods = (ListView) view.findViewById(R.id.goods_lv);
        mGoodsAdapter = new GoodsAdapter(getContext());
        mLvGoods.setAdapter(mGoodsAdapter);


        mLvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mGoodsData directly, because GoodsAdapter shows that list
                // in order.
                go2Detail(mGoodsData.get(position));
            }
        });


        getTypeData();
    }



    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout4 -> {

            doLoadMore();

        });



    }


    @Override
    public void doRefresh() {
        super.doRefresh();

        // A refresh reloads page 1 of the current category. parseGoodsData clears the old goods
        // only when the reply has code 1.
        mCurrentPage = 1;
        mPageCount = 10;
        getGoodsList("");
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();

        // The next page is requested only while mCurrentPage is below mPageCount, the server's
        // "last_page". Otherwise the gesture just ends.
        if (mPageCount <= mCurrentPage) {
            mRefreshLayout.finishLoadMore();
            return;
        }

        // The page is raised before the request. A matching failure in the handler lowers it
        // again.
        mCurrentPage++;
        getGoodsList("");

    }

    private void go2Detail(GoodsBean bean){

        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goodsId",bean.getId());
        startActivity(intent);
    }

    // 进入商城搜索界面
    private void go2MallSearchActivity() {
        // The search icon opens MallActivity.
        startActivity(new Intent(context, MallActivity.class));
    }


    // * --------------------------------------------------------- 分割线 --------------------------------------------------------- *//

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_TYPE_SUCCESS:
                    String resp = (String) msg.obj;
                    parseTypeData(resp);
                    break;
                case MSG_GET_TYPE_FAIL:

                    // A failed category request closes both gestures and shows a toast, and
                    // mTypeData keeps whatever it held before.
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.finishRefresh();
                    ToastUtil.showToast_L(getActivity(), "获取分类信息失败");
                    break;
                case MSG_GET_GOODS_LIST_SUCCESS:
                    // Stale replies are skipped. For example, while page 2 of category 0 is
                    // loading the user taps category 1, so mTypeIndex is 1 and mCurrentPage is 1,
                    // and the late reply tagged 0 and 2 is ignored.
                    if (msg.arg1 != mTypeIndex || msg.arg2 != mCurrentPage) {
                        break;
                    }
                    String resp2 = (String) msg.obj;
                    parseGoodsData(resp2);

                    break;
                case MSG_GET_GOODS_LIST_FAIL:

                    // The page is rolled back only when the failed request still matches and was
                    // beyond page 1. A failed page 3 returns the page to 2 so the next load-more
                    // asks for 3 again, while a page-1 failure leaves it at 1.
                    if (msg.arg1 == mTypeIndex && msg.arg2 == mCurrentPage && mCurrentPage > 1) {
                        mCurrentPage--;
                    }
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.finishRefresh();
                    ToastUtil.showToast_L(getActivity(), "获取商品信息失败");
                    break;
            }
        }
    };

    // 获取分类~
    private final int MSG_GET_TYPE_SUCCESS = 100;
    private final int MSG_GET_TYPE_FAIL = 101;

    // * --------------------------------------------------------- 分类 --------------------------------------------------------- *//


    private void getTypeData() {
        // The category request posts an empty parameter map to the base address plus
        // Constant.POST_GOODS_TYPE.
        String url = "https://api.shop.example" + Constant.POST_GOODS_TYPE;
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        Map<String, String> map = new HashMap<>();
        client.post(url, map, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String resp = response.body().string();
                Message message = Message.obtain();
                message.obj = resp;
                message.what = MSG_GET_TYPE_SUCCESS;
                mHandler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_GET_TYPE_FAIL);
            }
        });

    }

    // 解析分类数据
    private void parseTypeData(String resp) {

        // Both gestures are closed before parsing, whatever the reply holds.
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.finishRefresh();

        JSONObject object;
        try {
            object = new JSONObject(resp);
            int code = object.optInt("code");

            // Only code 1 with a non-empty "data" array adds categories. Entries replace whatever
            // mTypeData already holds.
            if (code == 1) {
                JSONArray jsonArray = object.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {

                    // The old categories are cleared only after a non-empty array is confirmed, so
                    // an empty or failed reply keeps the earlier ones. An exception partway
                    // through the loop leaves only the entries parsed so far.
                    mTypeData.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = (JSONObject) jsonArray.get(i);
                        GoodsTypeBean typeBean = new Gson().fromJson(object1.toString(), GoodsTypeBean.class);
                        mTypeData.add(typeBean);
                    }

                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        mTypeAdapter.notifyDataSetChanged();
        // Goods are requested only when at least one category exists, because getGoodsList reads
        // mTypeData.get(mTypeIndex).
        if (mTypeData.size() > 0) {
            getGoodsList("");
        }
    }

    // * --------------------------------------------------------- 选中 type --------------------------------------------------------- *//
    private final int MSG_GET_GOODS_LIST_SUCCESS = 102;
    private final int MSG_GET_GOODS_LIST_FAIL = 103;


    private void getGoodsList(String key) {
        try {
            BjOkHttpClient client = BjOkHttpClient.getInstance();
            String url = "https://api.shop.example/api/index/getgoods";
            // If mTypeIndex is outside mTypeData this throws, the catch below logs it, no request
            // is sent and no handler message follows.
            int type_id = mTypeData.get(mTypeIndex).getId();
            // The index and page are captured now so the handler can compare them with the state
            // at the moment the reply is handled.
            final int typeIndex = mTypeIndex;
            final int page = mCurrentPage;
            Map<String, String> m = new HashMap<>();

            // The user id comes from SpUtils under "id", defaulting to -1, and is sent as text.
            m.put("uid", "" + ((Integer) SpUtils.get(context,"id",-1)));
            m.put("page", "" + mCurrentPage);
            // Every caller shown passes an empty key.
            m.put("key", key);
            // The category's id is sent here, not its list index.
            m.put("goods_type", "" + type_id);

            client.post(url, m, new BjOkHttpClient.IBjOkHttpCallback() {
                @Override
                public void success(Response response) throws IOException {
                    String resp = response.body().string();
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_GET_GOODS_LIST_SUCCESS;
                    message.obj = resp;
                    message.arg1 = typeIndex;
                    message.arg2 = page;
                    mHandler.sendMessage(message);


                }

                @Override
                public void failed(IOException e) {
                    // The failure message carries the same index and page tags as the success
                    // message.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_GOODS_LIST_FAIL, typeIndex, page));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 解析商品数据
    private void parseGoodsData(String resp) {
        // The gestures are closed first, so they end even when the reply fails to parse.
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.finishRefresh();


        try {
            JSONObject object = new JSONObject(resp);
            // getInt throws when "code" is missing or not a number, which sends the reply to
            // dateErr and leaves the goods unchanged.
            int code = object.getInt("code");
            if (code == 1) {
                JSONObject dataObj = object.optJSONObject("data");
                // The goods array sits at data.data, and data.last_page feeds mPageCount. A
                // missing "data" object throws inside the try and ends in the catch.
                JSONArray jsonArray = dataObj.optJSONArray("data");
                // optInt yields 0 when last_page is absent. In that case doLoadMore stops at once,
                // since 0 is not above any page number.
                mPageCount = dataObj.optInt("last_page");

                // The clear happens only inside the code 1 branch, so a page-1 reply with any
                // other code leaves the old goods showing.
                if (mCurrentPage == 1) {

                    // 让 刷新 生效
                    mGoodsData.clear();
                }

                if (jsonArray != null && jsonArray.length() > 0) {

                    // Goods are appended in reply order, so page 2 follows page 1 in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = (JSONObject) jsonArray.get(i);

                        GoodsBean bean = new Gson().fromJson(object1.toString(), GoodsBean.class);

                        mGoodsData.add(bean);
                    }


                }


            }


        } catch (Exception e) {
            e.printStackTrace();

            dateErr(e);
        }


        // One notify at the end covers both the success and the error paths.
        mGoodsAdapter.notifyDataSetChanged();
    }


    // * --------------------------------------------------------- 适配器 --------------------------------------------------------- *//

    class GoodsAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Each adapter creates its own GlideImageLoader, which is used for every row image.
         */
        private GlideImageLoader imageLoader = new GlideImageLoader();

        public GoodsAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // The count is read live from the fragment's list, so it is only correct after
            // notifyDataSetChanged runs.
            return mGoodsData.size();
        }

        @Override
        public Object getItem(int i) {
            return mGoodsData.get(i);

        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup) {

            GoodsHolder holder = null;
            // A row is inflated only when no recycled view is offered. Its holder is kept in the
            // view's tag so later binds skip the findViewById calls.
            if (view == null) {
                view = mInflater.inflate(R.layout.fragment_mall_goods, null);
                holder = new GoodsHolder();
                holder.ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
                holder.tvDesc = (TextView) view.findViewById(R.id.tv_goods_detail);
                holder.tvOriginalPrice = (TextView) view.findViewById(R.id.tv_goods_original_price);
                holder.getTvOriginalGoldenPrice = (TextView) view.findViewById(R.id.tv_goods_gold_original_price);
                holder.tvPrice = (TextView) view.findViewById(R.id.tv_goods_price);
                holder.tvGoldPrice = (TextView) view.findViewById(R.id.tv_goods_gold_price);

                view.setTag(holder);
            } else {
                holder = (GoodsHolder) view.getTag();

            }
            // Images are loaded with the fragment's Activity context rather than mContext.
            imageLoader.displayImage(context, mGoodsData.get(i).getImage(), holder.ivPicture);
            holder.tvDesc.setText(mGoodsData.get(i).getTitle());
            // Cash prices are prefixed with ￥, and the gold-coin fields are set exactly as the
            // bean returns them.
            holder.tvPrice.setText("￥" + mGoodsData.get(i).getDiscount_price());
            holder.tvGoldPrice.setText(mGoodsData.get(i).getDiscount_goldcoin());
            holder.tvOriginalPrice.setText("￥" + mGoodsData.get(i).getPrice());
            holder.getTvOriginalGoldenPrice.setText(mGoodsData.get(i).getGoldcoin());


            return view;
        }

        protected class GoodsHolder {
            ImageView ivPicture;
            TextView tvDesc, tvOriginalPrice, getTvOriginalGoldenPrice, tvPrice, tvGoldPrice;

        }
    }

    class TypeAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Starts at 0 to match the default mTypeIndex. The category click listener keeps the two
         * in step through setSelect.
         */
        private int selectIndex = 0;

        public TypeAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public void setSelect(int index) {
            selectIndex = index;
        }

        @Override
        public int getCount() {
            return mTypeData.size();
        }

        @Override
        public Object getItem(int i) {

            return mTypeData.get(i);

        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup) {
            TypeHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.fragment_mall_type, null);

                holder = new TypeHolder();
                holder.typeName = (TextView) view.findViewById(R.id.tvTypeName);

                view.setTag(holder);
            } else {
                holder = (TypeHolder) view.getTag();
            }

            // 设置数据
            holder.typeName.setText(mTypeData.get(i).getName());

            // The background is set on every bind because rows are recycled. Otherwise a reused
            // row could keep the white of an earlier selection.
            if (i == selectIndex) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.mall_type_bg));
            }
            return view;

        }

        protected class TypeHolder {
            TextView typeName;


        }
    }

}
