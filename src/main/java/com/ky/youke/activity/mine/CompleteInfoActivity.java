/*
 * Complete-info screen: it only sets the activity_complete_info layout, and its initView override
 * is empty.
 */
package com.ky.youke.activity.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;

/**
 * 完善信息
 */
public class CompleteInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        initView();
    }

    /**
     * The empty override does not call super, so the base initView does nothing for this screen.
     */
    @Override
    public void initView() {

    }
}
