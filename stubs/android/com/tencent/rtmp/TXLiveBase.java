/*
 * Plain stand-in for the Tencent video player SDK (com.tencent.rtmp), a renderer that is not
 * rebuilt here: only the members the app calls, written from its callers.
 */
package com.tencent.rtmp;

public class TXLiveBase {

    public static String getSDKVersionStr() {
        return "stand-in";
    }
}
