/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request of the framework: a GET, or a form POST when params are set, sent on a
 * background thread; the answer reaches the AsyncHttpResponse on the main thread.
 */
public class HttpTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpTask");
        t.setDaemon(true);
        return t;
    });

    private final Activity activity;
    private final AsyncHttpResponse response;
    private String url;
    private Map<String, ?> params;
    private Map<String, String> headers;
    private boolean showProgressDialog;

    public HttpTask(Activity activity, AsyncHttpResponse response) {
        this.activity = activity;
        this.response = response;
    }

    public HttpTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpTask setParams(Map<String, ?> params) {
        this.params = params;
        return this;
    }

    public HttpTask setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpTask setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    public void executeOnHttpTaskExecutor() {
        final ProgressDialog dialog = showProgressDialog && activity != null && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, "...") : null;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String[] result = {null};
            int status = 0;
            for (int i = 0; i < Math.max(1, AccessHttpService.retries()) && result[0] == null; i++) {
                try {
                    status = send(result);
                } catch (IOException e) {
                    LogUtil.e("request failed: " + url, e);
                }
            }
            final int finalStatus = status;
            main.post(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                response.getMsg(finalStatus, result[0]);
            });
        });
    }

    private int send(String[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(AccessHttpService.connectTimeout());
        conn.setReadTimeout(AccessHttpService.readTimeout());
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (params != null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, ?> p : params.entrySet()) {
                if (p.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append("&");
                }
                form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
            }
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                byte[] b = new byte[4096];
                for (int n; (n = i.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
        }
        body[0] = buf.toString("UTF-8");
        return code / 100 == 2 ? 1 : 0;
    }
}
