/*
 * Supplies a classic AdapterView with one image per path in the given list, loading each through
 * Glide. getView inflates the row layout only when no recycled view is passed in. It stores the
 * ImageView in a holder attached as the view's tag, then reuses that holder on later calls, so
 * findViewById runs once per row view.
 */
package com.ky.youke.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ky.youke.R;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class TaskStepImgAdapter extends BaseAdapter {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public TaskStepImgAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * This is the caller's list reference, read directly by getCount, getItem and getView.
     */
    private List<String> list;

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the same image gets a different id if items before it
        // are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MallTypeViewHolder holder = null;
        final String imagePath = list.get(position);
        if (convertView == null) {
            // With no parent passed, the row root's own layout parameters are not applied when it
            // is inflated.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_step_img, null);
            holder = new MallTypeViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_taskStep);
            convertView.setTag(holder);
        } else {
            holder = (MallTypeViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(context, imagePath, holder.img);
        return convertView;
    }

    class MallTypeViewHolder {
        ImageView img;
    }

}
