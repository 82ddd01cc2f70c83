/*
 * ListView adapter that shows a list of experience offers. Each row shows text built from the day
 * count, name and price, plus a confirm button that passes that row's bean to the callback given
 * to the constructor. setData only swaps the list reference, so the caller must call
 * notifyDataSetChanged for the ListView to redraw.
 */
package com.ky.youke.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ky.youke.R;
import com.ky.youke.bean.mine.ExperienceBean;

import java.util.List;

public class ExperienceAdapter extends BaseAdapter {

    private IExperienceClickListener mListener;
    private List<ExperienceBean> mData;
    private Context mContext;

    public ExperienceAdapter(Context context, List<ExperienceBean> data, IExperienceClickListener listener) {
        this.mData = data;
        this.mContext = context;
        this.mListener = listener;
    }

    public void setData(List<ExperienceBean> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the list is null or empty, and otherwise the bean at index i.
        return (mData != null && mData.size() > 0) ? mData.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Holder holder;
        // Inflates a row once and caches its two child views in the tag, so a recycled row skips
        // the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_experience, null);
            holder = new Holder();
            holder.des = view.findViewById(R.id.tv_des);
            holder.btn = view.findViewById(R.id.tv_confirm);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // For example, 7 days, name "会员" and money 30 give "7天会员 ￥：30".
        holder.des.setText(mData.get(position).getExperience_day() + "天" + mData.get(position).getName() +
                " ￥：" + mData.get(position).getExperience_money());
        // A new listener is attached on every bind, so the click uses the position of the current
        // bind rather than the one the view was first created for.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor's listener must be non-null, or a tap throws a
                // NullPointerException.
                mListener.click(mData.get(position));
            }
        });
        return view;
    }

    /**
     * Callback that receives the bean of the row whose confirm button was tapped.
     */
    public interface IExperienceClickListener {
        void click(ExperienceBean bean);
    }

    public class Holder {
        TextView des;
        TextView btn;
    }
}
