/*
 * Binds a single-layout list of task categories, each showing an icon loaded from its URL through
 * Glide and a name. The caller supplies the layout id, so that layout must contain the ids used in
 * convert. Taps on the row container reach the adapter's item-child click listener.
 */
package com.ky.youke.adapter.task;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.task.TaskAreaBean;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class TaskAreaAdapter extends BaseQuickAdapter<TaskAreaBean, BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    /**
     * The context is kept only for the image loader used in convert.
     */
    public TaskAreaAdapter(int layoutResId, @Nullable List<TaskAreaBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskAreaBean item) {
        String name = item.getName();
        item.getIs_show();
        String typeico = item.getTypeico();

        ImageView img_item_taskArea = (ImageView)helper.getView(R.id.img_item_taskArea);
        imageLoader.displayImage(context, typeico, img_item_taskArea);

        helper.setText(R.id.tv_item_taskArea, "" + name);

        helper.addOnClickListener(R.id.item_taskArea);
    }
}
