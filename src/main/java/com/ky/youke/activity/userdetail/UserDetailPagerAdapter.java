/*
 * Pager adapter with one page per work-type label. Position 0 inflates a three-column grid backed
 * by UserDetailVideoWorksAdapter; any other position inflates a vertical list backed by
 * UserDetailDynamicWorksAdapter. Each page view is tagged with its label so getItemPosition can
 * find it again after the labels change. notifyDataChange forwards to the child adapters created
 * so far.
 */
package com.ky.youke.activity.userdetail;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.ky.youke.R;
import com.ky.youke.custom.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class UserDetailPagerAdapter extends PagerAdapter {

    /**
     * Labels that fix the page count, the page titles and each page's tag.
     */
    private ArrayList<String> mWorkTypes = new ArrayList<>();
    private UserDetailVideoWorksAdapter mVideoWorksAdapter;
    private UserDetailDynamicWorksAdapter mDynamicWorksAdapter;
    private String mUserName;

    public UserDetailPagerAdapter(String userName) {
        mUserName = userName;
    }

    /**
     * null clears all labels, while a non-null list is appended; calling setData([a, b]) twice
     * gives four pages.
     */
    public void setData(List<String> workTypes) {
        if (workTypes == null) {
            mWorkTypes.clear();
            return;
        }
        mWorkTypes.addAll(workTypes);
    }

    /**
     * Only adapters already built are refreshed; pages created later read UserDataManager fresh in
     * their adapter constructors.
     */
    public void notifyDataChange() {
        if (mVideoWorksAdapter != null)
            mVideoWorksAdapter.notifyDataChange();
        if (mDynamicWorksAdapter != null)
            mDynamicWorksAdapter.notifyDataChange();
    }

    @Override
    public int getCount() {
        log("currentcoutn:" + mWorkTypes.size());
        return mWorkTypes.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        log("instantiateItem" + position);
        // With labels [video, post, other], positions 1 and 2 both get post lists, and
        // mDynamicWorksAdapter refers to whichever of them was instantiated last.
        if (position == 0) {
            // Inflated with a null root, so the pager gives the view its layout when it is added
            // below.
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.user_detail_work_video, null);
            TextView tvType = frameLayout.findViewById(R.id.user_detail_tv_type_video);
            tvType.setText(mWorkTypes.get(position));
            container.addView(frameLayout);
            mVideoWorksAdapter = new UserDetailVideoWorksAdapter(container.getContext());
            RecyclerView recyclerView = frameLayout.findViewById(R.id.user_detail_rv_type_video);
            recyclerView.setAdapter(mVideoWorksAdapter);
            // Every cell gets a 5-unit margin on each side inside the three columns.
            recyclerView.addItemDecoration(new UserDetailVideoItemDecoration(5));
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 3));
            // The tag lets getItemPosition match this view back to its label.
            frameLayout.setTag(mWorkTypes.get(position));
            return frameLayout;
        } else {
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.user_detail_tv_type_dynamic, null);
            TextView tvType = frameLayout.findViewById(R.id.user_detail_tv_type_dynamic);
            tvType.setText(mWorkTypes.get(position));
            container.addView(frameLayout);
            mDynamicWorksAdapter = new UserDetailDynamicWorksAdapter(container.getContext());
            RecyclerView recyclerView = frameLayout.findViewById(R.id.user_detail_rv_type_dynamic);
            recyclerView.setLayoutManager(new MyLinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(mDynamicWorksAdapter);
            frameLayout.setTag(mWorkTypes.get(position));
            return frameLayout;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        log("destroyItem:" + position);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        // The object must be a FrameLayout built by instantiateItem. indexOf returns the first
        // matching label, so duplicate labels map to the earliest index. A label that is gone
        // yields POSITION_NONE, and the pager then destroys that page.
        FrameLayout frameLayout = (FrameLayout) object;
        String tag = (String) frameLayout.getTag();
        int currentPosition = mWorkTypes.indexOf(tag);
        if (currentPosition >= 0) {
            log("current tag:" + tag + ";position:" + currentPosition);
            return currentPosition;
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be within the label list, or ArrayList throws.
        return mWorkTypes.get(position);
    }

    private void log(String log) {
        Log.d("UserDetailPagerAdapter", log);
    }
}
