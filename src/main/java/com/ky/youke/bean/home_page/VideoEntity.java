/*
 * List row for a multi-type adapter. getItemType returns the type fixed at construction, which
 * selects a video, empty or network layout. getData returns the stored VideoBean without checks.
 */
package com.ky.youke.bean.home_page;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VideoEntity implements MultiItemEntity {
    public static final int item_video = 0;
    public static final int item_empty = 1;
    public static final int item_network = 2;
    private int type;
    private VideoBean data;

    public VideoEntity(int type, VideoBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public VideoBean getData() {
        return data;
    }
}
