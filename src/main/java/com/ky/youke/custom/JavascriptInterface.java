/*
 * Bridges a WebView page to native image preview. Page script reports image URLs through
 * readImageUrl, which collects the non-GIF ones in order. openImage then finds the clicked URL's
 * index and hands the whole list and that index to the Context, which must implement
 * PicClickInterface.
 */
package com.ky.youke.custom;

import android.content.Context;

import com.ky.youke.bean.mall.ReadPicBean;

import java.util.ArrayList;

/**
 * 用于预览图片拦截
 */

public class JavascriptInterface {
    private Context context;
    private ArrayList<ReadPicBean> mThumbViewInfoList;

    public interface PicClickInterface{
        public void picClick(ArrayList<ReadPicBean> list, int position);
    }

    public JavascriptInterface(Context context) {
        this.context = context;
        mThumbViewInfoList = new ArrayList<>();
    }

    @android.webkit.JavascriptInterface
    public void readImageUrl(String url) {
        // The suffix test is case-insensitive, so URLs ending in GIF are skipped as well. Every
        // call appends, so reporting the same URL twice stores it twice.
        if (!url.toLowerCase().endsWith("gif")) {
            ReadPicBean bean = new ReadPicBean(url);
            mThumbViewInfoList.add(bean);
        }
    }

    @android.webkit.JavascriptInterface
    public void openImage(String url){
        if (!url.toLowerCase().endsWith("gif")) {
            // If no collected URL matches, the index stays 0, and that 0 is passed even when the
            // list is empty.
            int index = 0;
            for (ReadPicBean item : mThumbViewInfoList) {
                if(item.getUrl().equals(url)){
                    index = mThumbViewInfoList.indexOf(item);
                }
            }
            ((PicClickInterface)context).picClick(mThumbViewInfoList,index);
        }
    }

}
