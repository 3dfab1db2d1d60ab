/*
 * Downloads one URL to a local path with a shared OkHttp client. Progress and the result go to a
 * three-method listener. The body is streamed into "<path>.part", which is renamed to the path
 * only when every byte has arrived. Every failure ends in onDownloadFailed and success in
 * onDownloadSuccess, each once per call.
 */
package com.fenvidor.word.utils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Plain HTTP download; the listener is called on OkHttp's background thread. */
public class HttpRequestBase {

    public interface DownloadListener {
        void onDownloading(int progress);

        void onDownloadSuccess(String path);

        void onDownloadFailed();
    }

    /**
     * One client is shared by every download, so all calls use the same connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns at once; the outcome arrives later through the listener.
     */
    public static void download(String url, String path, DownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            listener.onDownloadFailed();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Written to a temporary file first, so a broken download leaves no file behind.
                File target = new File(path);
                File tmp = new File(path + ".part");
                try (ResponseBody body = response.body()) {
                    // A non-2xx reply or a missing body is turned into an IOException, so it takes
                    // the same clean-up path as a read error.
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    File dir = target.getAbsoluteFile().getParentFile();
                    if (dir != null) dir.mkdirs();
                    // contentLength is -1 when the server sends no length. done is a long, so done
                    // * 100 cannot overflow for large files.
                    long total = body.contentLength(), done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // Progress is only reported when the length is known. For example,
                            // 8192 of 20000 bytes gives 819200 / 20000 = 40 (integer division). A
                            // 0 or -1 length gives no progress calls at all.
                            if (total > 0) listener.onDownloading((int) (done * 100 / total));
                        }
                    }
                    // The temporary file becomes the target only after both streams are closed by
                    // the inner try, so a reader of the path never sees a partial file.
                    if (!tmp.renameTo(target)) throw new IOException("rename failed");
                } catch (IOException e) {
                    // Removes whatever part was written, so a later attempt starts fresh.
                    tmp.delete();
                    listener.onDownloadFailed();
                    return;
                }
                // Called after the body is closed and the rename has succeeded.
                listener.onDownloadSuccess(path);
            }
        });
    }
}
