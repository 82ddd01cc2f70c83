/*
 * Adds spacing around RecyclerView items, alternating by adapter position, using two pixel values
 * supplied by the caller.
 */
package com.ky.youke.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private final int normal;
    private final int margin;

    public MyItemDecoration(int normal, int margin) {
        this.normal = normal;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Even positions get normal on the left, right and bottom and margin on top; odd positions
        // get margin on the left and top. For example, with normal 4 and margin 10, item 0 has
        // left 4 and item 1 has left 10.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.bottom = normal;
            outRect.right = normal;
            outRect.left = normal;
            outRect.top = margin;
        } else if (parent.getChildAdapterPosition(view) % 2 == 1) {
            outRect.right = outRect.bottom = normal;
            outRect.left = outRect.top = margin;
        }
    }
}
