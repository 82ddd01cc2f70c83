/*
 * ListView adapter for customer-service contact entries with two row shapes chosen by each
 * KefuBean's item type. Type 1 shows a kind label, mobile, WeChat, QQ and email, while any other
 * value shows a single text holding the mobile value. A null list counts as zero rows, and getItem
 * returns null in that case.
 */
package com.ky.youke.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ky.youke.R;
import com.ky.youke.bean.mine.KefuBean;

import java.util.List;

public class KefuAdapter extends BaseAdapter {
    private Context mContext;
    private List<KefuBean> mData;

    public KefuAdapter(Context context, List<KefuBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if (mData != null) {
            return mData.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view1 = null;
        Holder holder = null;
        Holder2 holder2 = null;
        // The type read for this position picks the layout and the holder, giving a full contact
        // card for 1 and the single-field layout for anything else.
        int type = mData.get(i).getmItemType();
        if(type==1){
            view1 = LayoutInflater.from(mContext).inflate(R.layout.item_customer_layout, null);
            holder = new Holder();
            holder.mobileView = (TextView) view1.findViewById(R.id.tv_mobile);
            holder.type = (TextView) view1.findViewById(R.id.tv_item);
            holder.wxView = (TextView) view1.findViewById(R.id.tv_wx);
            holder.qqView = (TextView) view1.findViewById(R.id.tv_qq);
            holder.emailView = (TextView) view1.findViewById(R.id.tv_email);
        }else{
            view1 = LayoutInflater.from(mContext).inflate(R.layout.item_kefu_type_2, null);
            holder2 = new Holder2();
            // In the second layout the mobile value is written into the view whose id is
            // tv_receipt.
            holder2.mobileView = (TextView) view1.findViewById(R.id.tv_receipt);

        }
        // Repeats the same type test so the holder being filled is the one created above, since
        // the other holder stays null.
        if (mData.get(i).getmItemType()==1){
            holder.type.setText(mData.get(i).getmType());
            holder.mobileView.setText(mData.get(i).getmMobile());
            holder.wxView.setText(mData.get(i).getmWx());
            holder.qqView.setText(mData.get(i).getmQQ());
            holder.emailView.setText(mData.get(i).getmEmail());
        }else{
            holder2.mobileView.setText(mData.get(i).getmMobile());
        }

        return view1;
    }
    /**
     * Views of the type-1 contact card.
     */
    class Holder {
        TextView type;
        TextView mobileView;
        TextView wxView;
        TextView qqView;
        TextView emailView;
    }
    /**
     * The single text view of the other layout.
     */
    class Holder2 {
        TextView mobileView;
    }
}
