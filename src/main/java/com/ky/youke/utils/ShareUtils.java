/*
 * Builds share requests for the QQ and WeChat SDKs and sends each one in a single call. The QQ
 * methods fill a Bundle with the SDK's string keys and pass it, with the caller's result listener,
 * to the given Tencent instance. The WeChat methods wrap an image or web page in a WXMediaMessage
 * and send it through an IWXAPI created on each call. Nothing is kept between calls, and each
 * method sends at most one request. When the Tencent argument is null, the QQ methods send nothing
 * and the listener is never called.
 */
package com.ky.youke.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ky.youke.listener.QQShareResultListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Title：分享
 */
public class ShareUtils {

    /**
     * @param mTencent
     * @param activity
     * @param imgUrl
     * @param listener void
     * @Title: shareImgQzone
     * @Description:分享图片到QQ 空间
     */
    public static void shareImgQzone(Tencent mTencent, Activity activity,
                                     String imgUrl, String targetUrl, QQShareResultListener listener) {
        Bundle params = new Bundle();

        ArrayList<String> srcMsgImgUrl = new ArrayList<String>(); // 分享的图片 URL
        // 目前只支持传一张图片，所以这里只传了一张
        srcMsgImgUrl.add(imgUrl);
        // The title is fixed rather than taken from a parameter. The "" + prefix on targetUrl
        // turns a null argument into the text "null" instead of putting a null value in the
        // Bundle.
        params.putString("title", "小龙赚钱");
        params.putString("targetUrl", "" + targetUrl);
        params.putStringArrayList("imageUrl", srcMsgImgUrl);
        if (mTencent != null) {
            mTencent.shareToQzone(activity, params, listener);
        }
    }

    public static void shareUrlQzone(Tencent mTencent, Activity activity,
                                     String title, String desc, String url, QQShareResultListener listener) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Each text argument is prefixed with "", so a null title, desc or url is sent as the text
        // "null".
        params.putString("title", "" + title);
        params.putString("summary", ""
                + desc);
        params.putString("targetUrl", ""
                + url);
        ArrayList<String> srcMsgImgUrl = new ArrayList<String>(); // 分享的图片 URL
        // The image list always holds this one fixed remote picture, because the method takes no
        // image argument.
        srcMsgImgUrl.add("http://share.example/uploads/20190402/c490a167510b776ad6aaae604021fc8f.png?tdsourcetag=s_pcqq_aiomsg");
        params.putStringArrayList("imageUrl", srcMsgImgUrl);
        if (mTencent != null) {
            mTencent.shareToQzone(activity, params, listener);
        }
    }

    /**
     * @Title: shareImgQQ
     * @Description:分享本地图片到QQ（不包含QQ空间）
     */
    public static void shareImgQQ(Tencent mTencent, Activity activity,
                                  String imgUrl, QQShareResultListener listener) {
        Bundle params = new Bundle();
        // The path goes under the local-image key, so imgUrl is read as a file on the device
        // rather than a web address.
        params.putString("imageLocalUrl", imgUrl);
        params.putString("appName", "小龙赚钱");//分享时自定义应用的名字。
        params.putInt("req_type", 5);//纯图片分享
        params.putInt("cflag", 2);//隐藏分享到QQ空间的选项

        if (mTencent != null) {
            mTencent.shareToQQ(activity, params, listener);
        }
    }

    /**
     * @Title: shareUrlQQ
     * @Description:分享网页链接到QQ（不包含QQ空间）
     */
    public static void shareUrlQQ(Tencent mTencent, Activity activity,
                                  String title, String desc, String url, QQShareResultListener listener) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "" + title);
        params.putString("summary", "" + desc);
        params.putString("targetUrl", "" + url);
        // Unlike shareUrlQzone, the QQ link share sends the fixed picture as a single string
        // rather than a list, and it also sets the app name.
        params.putString("imageUrl", "http://share.example/uploads/20190402/c490a167510b776ad6aaae604021fc8f.png?tdsourcetag=s_pcqq_aiomsg");
        params.putString("appName", "小龙赚钱");
        if (mTencent != null) {
            mTencent.shareToQQ(activity, params, listener);
        }
    }

    /**
     * @Title: shareImg2Wx
     * @Description:分享本地图片到微信
     */
    public static void shareImg2Wx(Context context, String filepath, boolean isSession) {
        IWXAPI api;
        // A new API object is built on every call from the context and this app ID literal. The
        // final true asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        WXImageObject imageObject = new WXImageObject();
        // 设置图片的路径
        imageObject.imagePath = filepath;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        // decodeFile returns null for a missing or unreadable file, and the message is then sent
        // with no thumbnail.
        if (bitmap != null) {
            // The thumbnail is forced to 80×100 whatever the source aspect ratio. It is handed to
            // setThumbImage before the full-size bitmap is recycled.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 80, 100, true);
            msg.setThumbImage(bmp);
            bitmap.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is a fixed tag, so every image share carries the same value.
        req.transaction = "shareImg";
        req.message = msg;
        // true sends to a chat session and false posts to the timeline, and no other scene is
        // reachable.
        if (isSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }

    /**
     * @Title: shareWeixin_Url
     * @Description:分享网页到微信
     */
    public static void shareWeixin_Url(Context context, String url,
                                       String title, String desc, boolean isSession, int resId) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Appending "" turns a null url, title or desc into the text "null" rather than leaving
        // the field null.
        webpage.webpageUrl = url + "";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title + "";
        msg.description = desc + "";

        // The thumbnail comes from a drawable resource id chosen by the caller and is decoded at
        // its full size.
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), resId));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share_Url";
        req.message = msg;
        if (isSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // Neither WeChat method takes a listener, and the boolean returned by sendReq is ignored.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);

        api.sendReq(req);
    }

}
