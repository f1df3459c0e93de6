// Stand-in for the framework's HTTP connection com.ihs.commons.a.a_2: a small working request over HttpURLConnection.
// b() runs it on a new thread and calls back on the main looper: "finished" when a response arrived (d() code, f() body
// text), "failed" when none did.
package com.ihs.commons.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 {

    public interface b {
        void a(a_2 conn);

        void a(a_2 conn, com.ihs.commons.e.d error);
    }

    private final String url;
    private final com.ihs.commons.a.a.b.d method;
    private final String contentType;
    private final byte[] requestBody;
    private b listener;
    private int code;
    private String responseBody = "";

    protected a_2(String url, com.ihs.commons.a.a.b.d method, String contentType, byte[] requestBody) {
        this.url = url;
        this.method = method;
        this.contentType = contentType;
        this.requestBody = requestBody;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** Starts the request on a new thread. */
    public void b() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final com.ihs.commons.e.d error = execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.a(a_2.this);
                        } else {
                            listener.a(a_2.this, error);
                        }
                    }
                });
            }
        }, "HttpConnection").start();
    }

    public int d() {
        return code;
    }

    public String f() {
        return responseBody;
    }

    private com.ihs.commons.e.d execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            if (requestBody != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(requestBody.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(requestBody);
                } finally {
                    out.close();
                }
            }
            code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buf.write(chunk, 0, n);
                    }
                    responseBody = new String(buf.toByteArray(), "UTF-8");
                } finally {
                    in.close();
                }
            }
            return null;
        } catch (IOException | RuntimeException ex) {
            return new com.ihs.commons.e.d(code != 0 ? code : -1, String.valueOf(ex));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
