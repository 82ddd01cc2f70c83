/*
 * Stand-in for the image preview library (com.previewlibrary), which no registry serves in the form
 * this app calls: only the members the app calls, written from its callers.
 */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/** One picture to preview: its address, where its thumbnail sits, and a video address if any. */
public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
