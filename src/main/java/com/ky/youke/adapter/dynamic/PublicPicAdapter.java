/*
 * Shows the images chosen for a new post, plus an add tile, in one RecyclerView. Type-0 rows hold
 * a local File, type-2 rows hold a path relative to StringUtil.imgbaseUrl, and type 1 is the add
 * tile. Both image kinds share item_public_pic with a close icon. All taps go to the host's child
 * click listener, which tells the close icon, the image and the add tile apart by view id.
 */
package com.ky.youke.adapter.dynamic;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.dynamic.PublicPicEntity;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.StringUtil;

import java.io.File;
import java.util.List;

/**
 * 发表动态 选择图片
 */
public class PublicPicAdapter extends BaseMultiItemQuickAdapter<PublicPicEntity, BaseViewHolder> {

    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public PublicPicAdapter(List<PublicPicEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_public_pic);
        addItemType(1, R.layout.item_public_add);
        addItemType(2, R.layout.item_public_pic);
    }

    @Override
    protected void convert(BaseViewHolder helper, PublicPicEntity item) {
        int type = item.getItemType();
        switch (type) {
            case 0:
                setPicData(helper, item);
                break;
            case 1:
                setAddData(helper, item);
                break;
            case 2:
                setUrlData(helper,item);
                break;
        }
    }

    /**
     * For type 2 the payload must be a String path. For example, "a.jpg" loads imgbaseUrl +
     * "a.jpg".
     */
    private void setUrlData(BaseViewHolder helper, PublicPicEntity item) {
        String imgUrl = (String)item.getData();
        ImageView imageView = helper.getView(R.id.img_item_public_pic);
        imageLoader.displayImage(context, StringUtil.imgbaseUrl + imgUrl, imageView);
        helper.addOnClickListener(R.id.img_item_public_colse);
        helper.addOnClickListener(R.id.img_item_public_pic);
    }


    /**
     * For type 0 the payload must be a File; it loads from disk with no base URL.
     */
    private void setPicData(BaseViewHolder helper, PublicPicEntity item) {
        File file = (File) item.getData();
        ImageView imageView = helper.getView(R.id.img_item_public_pic);
        imageLoader.displayImage(context, file, imageView);
        helper.addOnClickListener(R.id.img_item_public_colse);
        helper.addOnClickListener(R.id.img_item_public_pic);
    }

    /**
     * The add tile carries no data, so only its tap is registered.
     */
    private void setAddData(BaseViewHolder helper, PublicPicEntity item) {
        helper.addOnClickListener(R.id.item_public_add);
    }
}
