/*
 * Callback telling whether a download succeeded or failed.
 */
package com.ky.youke.fragment.home_page;

public interface IDownloadListener {
    void success();
    void failed();
}
