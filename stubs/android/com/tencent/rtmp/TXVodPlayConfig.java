/*
 * Plain stand-in for the Tencent video player SDK (com.tencent.rtmp), a renderer that is not
 * rebuilt here: only the members the app calls, written from its callers.
 */
package com.tencent.rtmp;

/** Where and how much the player caches while it plays; the stand-in caches nothing. */
public class TXVodPlayConfig {

    public void setCacheFolderPath(String cacheFolderPath) {
    }

    public void setMaxCacheItems(int maxCacheItems) {
    }
}
