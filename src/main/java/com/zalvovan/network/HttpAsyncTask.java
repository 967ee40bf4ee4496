/*
 * Each execute call encodes the params into one string, then on a new thread named after the class
 * opens the connection, writes any body, reads the whole reply and disconnects. It then posts the
 * result and body through a handler bound to the main looper. That thread reads the headers and
 * body only when it opens the connection, so addHeader and setBody must come before execute.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, run on its own thread; the listener hears the outcome on the main thread.
 * GET sends the params in the query, POST as a URL-encoded form body (or the raw body set with
 * setBody); params with a null value are left out. A transport failure gives 65539 and no body,
 * a status outside 2xx gives 65537 with the status as detail code and the body passed on.
 */
public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getSimpleName();

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String response);
    }

    private final String url;
    private final String method;
    /**
     * Insertion order is kept, so headers are set in the order they were added; a repeated key
     * keeps its last value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * While this is null, the encoded params form the POST body.
     */
    private String body;

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /** Sends this body (for instance JSON, with its Content-Type header added) instead of the form. */
    public void setBody(String body) {
        this.body = body;
    }

    public void execute(final Map<String, String> params, final HttpAsyncTaskListener listener) {
        // The handler is created on the calling thread but bound to the main looper, so the
        // listener runs on the main thread whatever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result;
                String response = null;
                try {
                    // The params are encoded for every method; for POST the string becomes the
                    // body unless setBody was used.
                    HttpURLConnection connection = open(encode(params));
                    int status = connection.getResponseCode();
                    // A status of 400 or above carries its body on the error stream, where
                    // getInputStream would throw.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    response = read(in);
                    connection.disconnect();
                    // A 204 gives success with an empty body. A 404 gives 65537 with detail code
                    // 404, and the error body is passed on as the response.
                    if (status >= 200 && status < 300) {
                        result = new Result(0, "Success");
                    } else {
                        result = new Result(65537, status, "HTTP status " + status);
                    }
                } catch (IOException e) {
                    Log.w(TAG, method + " " + url + " failed: " + e);
                    // response stays null here because the failure may come before or while
                    // reading.
                    result = new Result(65539, e.toString());
                } catch (RuntimeException e) {
                    // Runtime exceptions also become 65539, so the listener is still called
                    // instead of the thread ending without an answer.
                    Log.w(TAG, method + " " + url + " failed: " + e);
                    result = new Result(65539, e.toString());
                }
                final Result finalResult = result;
                final String finalResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the request still runs and its outcome is
                        // dropped.
                        if (listener != null) {
                            listener.onReceive(finalResult, finalResponse);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private HttpURLConnection open(String query) throws IOException {
        boolean isGet = "GET".equalsIgnoreCase(method);
        String target = url;
        // A url of "h/p?a=1" with the query "b=2" becomes "h/p?a=1&b=2"; an empty query leaves the
        // URL as it is.
        if (isGet && !query.isEmpty()) {
            target += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        // The configured seconds apply to connecting and to each read separately; 0 means
        // HttpURLConnection waits without limit.
        int timeOut = Configuration.getHttpTimeOutSec() * 1000;
        connection.setConnectTimeout(timeOut);
        connection.setReadTimeout(timeOut);
        // Upper-cased because HttpURLConnection rejects a lower-case method name.
        connection.setRequestMethod(method.toUpperCase());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (!isGet) {
            // Every method other than GET sends a body, even an empty one.
            byte[] bytes = (body != null ? body : query).getBytes(StandardCharsets.UTF_8);
            // With setBody, any Content-Type must come from addHeader.
            if (body == null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries with a null key or value are skipped, and no stray '&' is left behind.
                if (param.getKey() == null || param.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                // {"a b": "x&y"} encodes to "a+b=x%26y".
                query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        // A connection may have no error stream; that reads as an empty body.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            in.close();
        }
    }
}
