/*
 * Stand-in for Banner 1.4 (com.youth.banner), which no registry serves in the form this app calls
 * (2.x differs): only the members the app calls, written from its callers.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner image (an address, a resource id, a file...) into its view. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
