/*
 * Downloads a URL into a file on a worker thread with one shared OkHttp client; both public entry
 * points do the same thing. The callback runs on that worker thread, and only after the whole body
 * has been written. An HTTP error status or an IO failure is logged, and the callback is never
 * called.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.callback.FinishDownImageCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载工具类,在子线程下载到指定文件,完成后回调
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * One shared client, so all downloads reuse one connection pool.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    public static void DownLoadImageThread(File file, String url, FinishDownImageCallBack call) {
        download(file, url, call);
    }

    public static void DownFileThread(File file, String url, FinishDownImageCallBack call) {
        download(file, url, call);
    }

    private static void download(final File file, final String url, final FinishDownImageCallBack call) {
        ThreadHelper.postWorkerThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url).build();
                // try-with-resources closes the response, and with it the body stream, on every
                // path, including the early return.
                try (Response response = mClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        LogUtil.showLogE(TAG, "下载失败:" + response.code() + " " + url);
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    // An existing file at this path is overwritten.
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at end of stream; each chunk of up to 8192 bytes is
                        // written as it is read.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                    call.FinishDownLoad(file);
                } catch (IOException e) {
                    LogUtil.showLogE(TAG, "下载失败:" + e.getMessage());
                }
            }
        });
    }
}
