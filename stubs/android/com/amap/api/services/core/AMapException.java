/*
 * Plain stand-in for the AMap search SDK (com.amap.api.services), which needs a map service that is
 * not here: only the members the app calls, written from its callers.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

    /** The result code of a search that ran. */
    public static final int CODE_AMAP_SUCCESS = 1000;
}
