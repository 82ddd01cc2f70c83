/*
 * Stand-in for ImmersionBar 2.x (com.gyf.barlibrary), which no registry serves in the form this app
 * calls: only the members the app calls, written from its callers. Its fragment is an androidx
 * Fragment here.
 */
package com.gyf.barlibrary;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** A fragment that sets up the system bars, through initImmersionBar(), whenever it is shown. */
public abstract class SimpleImmersionFragment extends Fragment {

    public abstract void initImmersionBar();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isHidden()) {
            initImmersionBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() != null) {
            initImmersionBar();
        }
    }
}
