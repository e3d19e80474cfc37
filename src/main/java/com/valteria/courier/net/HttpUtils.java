/*
 * Sends form posts and file downloads through one shared OkHttp client. doPost builds the form
 * from the caller's map, appends the saved login token read through LoginUtil, and enqueues the
 * call. downFile streams the response body to disk and reports through IDownLoadListener. Both
 * pass their URL through serverUrl first, so the courier.server system property redirects every
 * request.
 */
package com.valteria.courier.net;

import android.content.Context;
import android.util.Log;

import com.valteria.courier.model.Admin;
import com.valteria.courier.utils.LoginUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求
 */
public class HttpUtils {
    /**
     * One client serves all calls, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 异步提交表单，带上登录账号的 token
     */
    public static void doPost(String url, Map<String, String> params, Callback callback, Context context) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null map values are sent as empty fields.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Admin admin = (Admin) LoginUtil.readData(context, "LOGIN_DATA_USER", Admin.class);
        if (admin != null && admin.getToken() != null) {
            // The token is added after the caller's params, so a "token" key in params would be
            // sent twice.
            builder.add("token", admin.getToken());
        }
        Request request = new Request.Builder().url(serverUrl(url)).post(builder.build()).build();
        // The call is asynchronous: the callback runs on an OkHttp worker thread, not the main
        // thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 下载文件到 dir + fileName，回报进度和保存路径
     */
    public static void downFile(String url, final String dir, final String fileName, final IDownLoadListener listener) {
        Request request = new Request.Builder().url(serverUrl(url)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("GFH", "下载失败:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File file = new File(dir, fileName);
                // Creates the target directory if it does not exist yet.
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length.
                long total = response.body().contentLength();
                long sum = 0;
                // Starting at -1 means the first computed value is always reported, even when it
                // is 0.
                int reported = -1;
                byte[] buf = new byte[4096];
                int len;
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is a whole percentage. For example, with a total of 10000
                        // bytes, reads reaching 4096, 8192 and 10000 bytes report 40, 81 and 100.
                        // With an unknown length, progress stays equal to reported, so no progress
                        // is sent.
                        int progress = total > 0 ? (int) (sum * 100 / total) : reported;
                        if (progress != reported) {
                            reported = progress;
                            // Called only when the percentage changes, so many small reads produce
                            // one call per step.
                            listener.onDownloadProgress(progress);
                        }
                    }
                }
                // Runs after the try block has closed both streams, so the file is complete on
                // disk when its path is handed over.
                listener.onDownloadSuccess(file.getAbsolutePath());
            }
        });
    }

    /**
     * 设置了系统属性 courier.server 时，请求保留路径和参数，改发到它指定的地址
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("courier.server");
        if (server == null || server.isEmpty()) {
            // With no property, or an empty one, the URL is returned unchanged.
            return url;
        }
        HttpUrl to = HttpUrl.get(server);
        // Only the scheme, host and port come from the property; the original path and query stay.
        // A property with no port takes the scheme's default, for example 443 for https.
        // HttpUrl.get throws on a string it cannot parse.
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public interface IDownLoadListener {
        /**
         * Both listener methods are called on the OkHttp worker thread.
         */
        void onDownloadProgress(int progress);

        void onDownloadSuccess(String filePath);
    }
}
