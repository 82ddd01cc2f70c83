package com.ky.youke.bean.dynamic;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Row for a multi-type list. data is untyped, so readers must cast it according to type. The five
 * constants must stay distinct.
 */
public class DynamicEntity implements MultiItemEntity {
    public static final int type_dynamic = 0;
    public static final int type_focus_dynamic = 1;
    public static final int type_empty = 2;
    public static final int type_network = 3;
    public static final int type_fans_dynamic = 4;
    private int type;
    private Object data;//可以是一个dynamic  也可以是空布局

    public DynamicEntity(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Puts back the like that a failed request changed on the rows of the given type that hold a
     * FocusDynamicBean. prise is {post id, del}: del "1" (a cancelled like) is liked again, "0" is
     * unliked again. A row that no longer shows the change is left alone.
     */
    public static void undoPraise(List<DynamicEntity> rows, int type, String[] prise, RecyclerView.Adapter<?> adapter) {
        boolean wasLiked = "1".equals(prise[1]);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getItemType() != type) continue;
            FocusDynamicBean b = (FocusDynamicBean) rows.get(i).getData();
            if ((b.getId() + "").equals(prise[0]) && b.getPraise() == (wasLiked ? 0 : 1)) {
                b.setPraise(wasLiked ? 1 : 0);
                b.setPraisenum(b.getPraisenum() + (wasLiked ? 1 : -1));
                adapter.notifyItemChanged(i);
            }
        }
    }
}
