/*
 * Encodes bitmaps to PNG bytes and maps an image Uri to a filesystem path. getImageAbsolutePath
 * picks a strategy by the kind of Uri. Documents from the external-storage provider are rebuilt
 * from their document id. Documents from the downloads and media providers, and plain content
 * Uris, are looked up through getDataColumn. File Uris give their path directly. Any other case
 * returns null, which FileUtil.createFileFromUri passes on.
 */
package com.ky.youke.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * Bitmap转PNG字节
     *
     * @param needRecycle 转完后回收bmp
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the bytes go to the in-memory
        // stream.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compress has read the pixels; the bitmap must not be drawn again
            // afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 根据Uri获取图片的绝对路径，找不到时为null
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // True for Uris handed out by the system document picker.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                // Only the primary volume is handled; any other volume id falls through to null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    // For the example above, this is the external storage root plus /DCIM/a.jpg.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "image:12"
                String[] split = docId.split(":");
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri, for example one from the gallery picker, is queried for its own
            // data column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // The data column holds the file path, and every lookup here reads it.
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no such column, rather than
                // returning null.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            // Runs on that throw too, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
