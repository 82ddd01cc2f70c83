/*
 * Stand-in for Banner 1.4 (com.youth.banner), which no registry serves in the form this app calls
 * (2.x differs): only the members the app calls, written from its callers.
 */
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** How the banner's pages move as they change. */
public final class Transformer {
    /** The pages slide side by side, unchanged. */
    public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
    };

    private Transformer() {
    }
}
