/*
 * Gives each grid cell an equal margin on all four sides, so neighbouring cells end up twice that
 * margin apart; for example, 5 gives a 10-unit gap.
 */
package com.ky.youke.activity.userdetail;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class UserDetailVideoItemDecoration extends RecyclerView.ItemDecoration {

    int mSpace = 0;

    public UserDetailVideoItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        outRect.top = mSpace;
    }
}
