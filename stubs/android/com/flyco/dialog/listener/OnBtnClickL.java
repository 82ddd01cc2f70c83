/*
 * Stand-in for FlycoDialog and FlycoAnimation (com.flyco), which no registry serves in the form this
 * app calls: only the members the app calls, written from its callers.
 */
package com.flyco.dialog.listener;

/** A tap on one of a dialog's buttons. */
public interface OnBtnClickL {
    void onBtnClick();
}
