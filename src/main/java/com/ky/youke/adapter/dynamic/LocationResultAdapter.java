/*
 * Lists location search results, one row per LocationInfo showing its snippet, and routes taps on
 * item_location_result to the host's child click listener.
 */
package com.ky.youke.adapter.dynamic;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.dynamic.LocationInfo;

import java.util.List;

public class LocationResultAdapter extends BaseQuickAdapter<LocationInfo, BaseViewHolder> {


    public LocationResultAdapter(int layoutResId, @Nullable List<LocationInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationInfo item) {
        // A null snippet shows as "null" because of the concatenation.
        helper.setText(R.id.tv_item_location_result,""+item.getSnippet());
        helper.addOnClickListener(R.id.item_location_result);
    }
}
