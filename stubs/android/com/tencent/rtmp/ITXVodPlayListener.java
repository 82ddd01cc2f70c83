/*
 * Plain stand-in for the Tencent video player SDK (com.tencent.rtmp), a renderer that is not
 * rebuilt here: only the members the app calls, written from its callers.
 */
package com.tencent.rtmp;

import android.os.Bundle;

/** Receives a player's events (TXLiveConstants.PLAY_EVT_*) and its network figures. */
public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
