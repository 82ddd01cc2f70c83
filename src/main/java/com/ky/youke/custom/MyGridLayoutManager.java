/*
 * A grid layout manager that only forwards its constructor and adds no behaviour of its own.
 */
package com.ky.youke.custom;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
