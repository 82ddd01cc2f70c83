/*
 * Stand-in for NineGridView (com.lzy.ninegrid), which no registry serves in the form this app calls:
 * only the members the app calls, written from its callers.
 */
package com.lzy.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.List;

/**
 * Shows the adapter's images, up to the maximum size, as a grid: one image alone, four in two
 * columns, others in three columns, each cell square. The images are loaded through the loader set
 * once for the app with setImageLoader; a tap on one goes to the adapter.
 */
public class NineGridView extends ViewGroup {
    private static ImageLoader sImageLoader;

    private int mMaxSize = 9;
    private int mGridSpacing;
    private NineGridViewClickAdapter mAdapter;
    private int mColumns = 1;
    private int mCellSize;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridSpacing = Math.round(3 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }

    /** The space between the cells, in pixels. */
    public void setGridSpacing(int gridSpacing) {
        mGridSpacing = gridSpacing;
    }

    public void setAdapter(NineGridViewClickAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        List<ImageInfo> images = adapter.getImageInfo();
        int count = Math.min(images.size(), mMaxSize);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v -> mAdapter.onImageItemClick(index));
            addView(imageView);
            if (sImageLoader != null) {
                sImageLoader.onDisplayImage(getContext(), imageView, images.get(i).getThumbnailUrl());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (count > 0) {
            mColumns = count == 1 ? 1 : count == 4 ? 2 : 3;
            int rows = (count + mColumns - 1) / mColumns;
            int innerWidth = width - getPaddingLeft() - getPaddingRight();
            // One image alone takes at most two thirds of the width, as a cell of a wider grid would.
            int columnsOfWidth = count == 1 ? 1 : 3;
            mCellSize = (innerWidth - mGridSpacing * (columnsOfWidth - 1)) / columnsOfWidth;
            if (count == 1) {
                mCellSize = Math.min(mCellSize, innerWidth * 2 / 3);
            }
            int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            height = rows * mCellSize + (rows - 1) * mGridSpacing + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % mColumns) * (mCellSize + mGridSpacing);
            int top = getPaddingTop() + (i / mColumns) * (mCellSize + mGridSpacing);
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }

    /** Loads an image from its address into a view; the app sets one for all grids. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);
    }
}
