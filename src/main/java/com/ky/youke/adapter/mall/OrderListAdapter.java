/*
 * Renders orders flattened into consecutive rows: a header row (type 0) with the status label and
 * trade number, goods rows (type 1) with picture, title, price and quantity, and a footer row
 * (type 2) with the total and the action buttons, plus empty (3) and no-network (4) placeholders.
 * Each branch casts the entity's getData to the bean class for its type, so type and payload must
 * agree or a ClassCastException is thrown. Header and footer read the same status codes, so an
 * order's label and its buttons agree only when both beans carry the same status.
 */
package com.ky.youke.adapter.mall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.mall.order.OrderEntity;
import com.ky.youke.bean.mall.order.OrderListFooterBean;
import com.ky.youke.bean.mall.order.OrderListGoodsBean;
import com.ky.youke.bean.mall.order.OrderListHeaderBean;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class OrderListAdapter extends BaseMultiItemQuickAdapter<OrderEntity, BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public OrderListAdapter(List<OrderEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_orderlist_header);
        addItemType(1, R.layout.item_orderlist_goods);
        addItemType(2, R.layout.item_orderlist_footer);
        addItemType(3, R.layout.item_empty);
        addItemType(4, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderEntity item) {
        // The item type picks both the layout registered in the constructor and the bean class
        // that the matching method casts the payload to.
        switch (item.getItemType()) {
            case 0:
                setHeaderData(helper, item);
                break;
            case 1:
                setGoodsData(helper, item);
                break;
            case 2:
                setFooterData(helper, item);
                break;

            case 3:
                setEmptyData(helper, item);
                break;
            case 4:
                setNetworkData(helper, item);
                break;
        }
    }

    private void setNetworkData(BaseViewHolder helper, OrderEntity item) {
    }

    private void setEmptyData(BaseViewHolder helper, OrderEntity item) {

    }

    private void setFooterData(BaseViewHolder helper, OrderEntity item) {
        // Relies on every type-2 entity carrying an OrderListFooterBean.
        OrderListFooterBean bean = (OrderListFooterBean) item.getData();
        bean.getId();
        int status = bean.getStatus();
        String totalPrice = bean.getTotal_money();

        // The LinearLayout holds the six action buttons, so hiding it removes the whole button
        // strip at once.
        LinearLayout ll_orderlist_btn = helper.getView(R.id.ll_orderlist_btn);
        TextView tv_pay = helper.getView(R.id.tv_orderList_pay);
        TextView tv_receipt = helper.getView(R.id.tv_orderList_receipt);
        TextView tv_cancle = helper.getView(R.id.tv_orderList_cancle);
        TextView tv_examine = helper.getView(R.id.tv_orderList_examine);
        TextView tv_logistics = helper.getView(R.id.tv_orderList_logistics);
        TextView tv_del = helper.getView(R.id.tv_orderList_del);


        // Each status branch sets all seven views explicitly, because rows are recycled and a
        // button shown for one order would otherwise stay visible on another.
        if (status == 0) {//待付款：支付金额，取消支付
            ll_orderlist_btn.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.VISIBLE);
            tv_receipt.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.VISIBLE);
            tv_examine.setVisibility(View.GONE);
            tv_logistics.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
        } else if (status == 1) {//待发货：
            ll_orderlist_btn.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_receipt.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
            tv_examine.setVisibility(View.VISIBLE);
            tv_logistics.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
        } else if (status == 2) {//待收货：确认收货
            ll_orderlist_btn.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_receipt.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.GONE);
            tv_examine.setVisibility(View.GONE);
            tv_logistics.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
        } else if (status == 3) {//已完成
            ll_orderlist_btn.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_receipt.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
            tv_examine.setVisibility(View.GONE);
            tv_logistics.setVisibility(View.GONE);
            tv_del.setVisibility(View.VISIBLE);
        }else if (status == 6) {//已取消
            ll_orderlist_btn.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_receipt.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
            tv_examine.setVisibility(View.GONE);
            tv_logistics.setVisibility(View.GONE);
            tv_del.setVisibility(View.VISIBLE);
        } else if (status == 5) {
            ll_orderlist_btn.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_receipt.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
            tv_examine.setVisibility(View.GONE);
            tv_logistics.setVisibility(View.GONE);
            tv_del.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            ll_orderlist_btn.setVisibility(View.GONE);
            tv_pay.setVisibility(View.GONE);
            tv_receipt.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
            tv_examine.setVisibility(View.GONE);
            tv_logistics.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
        }
        // The total is shown as the bean's string with no formatting, so "12.5" appears as
        // "￥12.5".
        helper.setText(R.id.tv_total_price, "￥" + totalPrice);

        // All seven ids are registered on every bind, so the child-click listener must tell the
        // buttons apart by view id. Buttons set to GONE receive no taps.
        helper.addOnClickListener(R.id.item_orderlist_footer)
                .addOnClickListener(R.id.tv_orderList_pay)
                .addOnClickListener(R.id.tv_orderList_receipt)
                .addOnClickListener(R.id.tv_orderList_cancle)
                .addOnClickListener(R.id.tv_orderList_examine)
                .addOnClickListener(R.id.tv_orderList_logistics)
                .addOnClickListener(R.id.tv_orderList_del);

    }

    private void setGoodsData(BaseViewHolder helper, OrderEntity item) {

        // Relies on every type-1 entity carrying an OrderListGoodsBean.
        OrderListGoodsBean bean = (OrderListGoodsBean) item.getData();
        bean.getId();
        bean.getStatus();
        int number = bean.getNumber();
        String img = bean.getImage();
        String title = bean.getTitle();
        bean.getTotal_money();
        String price = bean.getPrice();

        ImageView img_goods_pic = helper.getView(R.id.img_goods_pic);
        imageLoader.displayImage(context, img, img_goods_pic);
        helper.setText(R.id.tv_goods_name, title + "")
                .setText(R.id.tv_goods_price, "¥" + price)
                .setText(R.id.tv_goods_amount, "×" + number);

        helper.addOnClickListener(R.id.item_orderlist_goods);
    }

    private void setHeaderData(BaseViewHolder helper, OrderEntity item) {


        // Relies on every type-0 entity carrying an OrderListHeaderBean.
        OrderListHeaderBean bean = (OrderListHeaderBean) item.getData();

        bean.getId();
        int status = bean.getStatus();
        bean.getTimestamp();
        String order_sn = bean.getTrade_no();
        TextView tv_header_payStatus = helper.getView(R.id.tv_header_payStatus);
        // Codes 0, 1, 2, 3 and 6 get a label. Any other code, including 4 and 5, hides the label
        // and clears its text, which also removes a label left behind by a recycled row.
        if (status == 0) { //用户下单之后，未支付的状态
            tv_header_payStatus.setVisibility(View.VISIBLE);
            tv_header_payStatus.setText("待付款");
        } else if (status == 1) {
            tv_header_payStatus.setVisibility(View.VISIBLE);
            tv_header_payStatus.setText("待发货");
        } else if (status == 2) {
            tv_header_payStatus.setVisibility(View.VISIBLE);
            tv_header_payStatus.setText("待收货");
        } else if (status == 3) {
            tv_header_payStatus.setVisibility(View.VISIBLE);
            tv_header_payStatus.setText("已完成");
        } else if (status == 6) {
            tv_header_payStatus.setVisibility(View.VISIBLE);
            tv_header_payStatus.setText("已取消");
        } else {
            tv_header_payStatus.setVisibility(View.GONE);
            tv_header_payStatus.setText("");
        }
        // Shows the trade number after a fixed prefix.
        helper.setText(R.id.tv_header_sn, "订单号：" + order_sn);

        helper.addOnClickListener(R.id.item_orderlist_header);

    }
}
