package com.ky.youke.fragment.shooting.videoupload;

/**
 * The types TXUGCPublish takes and reports with.
 */
public class TXUGCPublishTypeDef {

    /**
     * Both methods are called on the main thread.
     */
    public interface ITXVideoPublishListener {
        /**
         * totalBytes is the size of the whole request body, so it is above zero.
         */
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXPublishParam {
        public String signature;    // 上传签名，作为表单字段 "sign" 发送
        public String videoPath;    // 视频文件路径
        public String coverPath;    // 封面文件路径，可为空
    }

    public static class TXPublishResult {
        public int retCode;         // 0 表示成功
        public String descMsg;      // 结果说明，失败时为原因
    }
}
