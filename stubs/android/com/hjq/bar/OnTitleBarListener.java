/*
 * Stand-in for TitleBar (com.hjq.bar), which no registry serves in the form this app calls: only the
 * members the app calls, written from its callers.
 */
package com.hjq.bar;

import android.view.View;

/** Taps on the three parts of a TitleBar. */
public interface OnTitleBarListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
