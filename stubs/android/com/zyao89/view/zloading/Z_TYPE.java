/*
 * Stand-in for ZLoadingDialog (com.zyao89.view.zloading), which no registry serves in the form this
 * app calls: only the members the app calls, written from its callers.
 */
package com.zyao89.view.zloading;

/** The animation a ZLoadingDialog shows. */
public enum Z_TYPE {
    CIRCLE
}
