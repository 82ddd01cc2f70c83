/*
 * Turns content Uris into files and fetches urls to disk. from copies a Uri's stream into the
 * cache folder, naming the file from the provider's display name, else the Uri's last path
 * segment, else a random id. createFileFromUri instead resolves an existing path through
 * ImageUtil, without copying. downLoad streams an OkHttp response body into targetPath and reports
 * failure or success to the listener. The private copy helper closes the output stream it is
 * given, while callers close the input.
 */
package com.ky.youke.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ky.youke.fragment.home_page.IDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileUtil {

    /**
     * 把Uri的内容复制到缓存目录下的同名文件
     */
    public static File from(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            // openInputStream can return null when the provider gives no stream; this turns that
            // into the same IOException callers already handle.
            throw new IOException("cannot open " + uri);
        }
        // A cache file with the same name is overwritten, because FileOutputStream truncates it.
        File file = new File(context.getCacheDir(), getFileName(context, uri));
        try {
            // copy closes the output stream; this finally closes the input, even when the copy or
            // the FileOutputStream constructor throws.
            copy(input, new FileOutputStream(file));
        } finally {
            input.close();
        }
        return file;
    }

    /**
     * 由Uri对应的文件路径建文件，路径查不到时为null
     */
    public static File createFileFromUri(Context context, Uri uri) {
        // Gives a File even if nothing exists at that path; only a failed path lookup gives null.
        String path = ImageUtil.getImageAbsolutePath(context, uri);
        return path == null ? null : new File(path);
    }

    /**
     * 下载url到targetPath。listener在网络线程上回调
     */
    public static void downLoad(String url, final String targetPath, final IDownloadListener listener) {
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.failed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status, such as 404, writes nothing and reports failure; the response
                // is closed to free the connection.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.failed();
                    return;
                }
                try {
                    // The target folder (DCIM, say) may not exist yet.
                    File target = new File(targetPath);
                    target.getParentFile().mkdirs();
                    // Writes over any file already at targetPath.
                    copy(response.body().byteStream(), new FileOutputStream(target));
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.failed();
                    return;
                } finally {
                    // The response is released whether or not the copy worked; success is reported
                    // only after that.
                    response.close();
                }
                listener.success();
            }
        });
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        // Asks only for the display name column, which content providers offer through
        // OpenableColumns.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // A name from the provider may hold a path; only its last part is used.
        return new File(name == null ? Utils.getUUID() : name).getName();
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        try {
            // Copies in 8 KB chunks; read returns -1 at end of stream, and a short read writes
            // only len bytes.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } finally {
            output.close();
        }
    }
}
