/*
 * Stand-in for Banner 1.4 (com.youth.banner), which no registry serves in the form this app calls
 * (2.x differs): only the members the app calls, written from its callers.
 */
package com.youth.banner.listener;

/** A tap on a banner image, with the image's position in the list given to setImages. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
