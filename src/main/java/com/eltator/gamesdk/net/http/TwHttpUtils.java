/*
 * Sends URL-encoded form POSTs. Callers chain post(), url, addDo or addParams, and build to fill a
 * PostRequest. execute then writes the form, checks the status, reads the body and hands the
 * outcome to a CommonCallback. The singleton holds no state, and each PostRequest owns its own
 * parameter map. The caller never waits, so results arrive later on another thread.
 */
package com.eltator.gamesdk.net.http;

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
 * Form posts to the SDK's server, each on a thread of its own.
 */
public class TwHttpUtils {
    /**
     * Passed to onError when opening, writing or reading throws. -1 cannot be an HTTP status, and
     * Callback's parse error uses -2.
     */
    public static final int ERROR_CONNECTION = -1;

    private static final TwHttpUtils INSTANCE = new TwHttpUtils();

    public static TwHttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a fresh request, so parameters never leak between callers.
     */
    public PostRequest post() {
        return new PostRequest();
    }

    public static class PostRequest {
        private String url;
        /**
         * LinkedHashMap keeps insertion order, so the form lists fields in the order they were
         * added. Adding a key twice keeps its first position but takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public PostRequest url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Sets the form field do to recordType. As with addParams, a null leaves the field out.
         */
        public PostRequest addDo(String recordType) {
            return addParams("do", recordType);
        }

        /**
         * A null value is left out.
         */
        public PostRequest addParams(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * Returns the same object unchanged; it only closes the chain.
         */
        public PostRequest build() {
            return this;
        }

        public void execute(final CommonCallback callback) {
            // A new thread per request with no pool. Nothing here joins it, and the callback runs
            // on it.
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Both waits are 10 s. A server that never accepts the connection, or never
                    // answers, ends in onError(ERROR_CONNECTION) once that wait runs out, instead
                    // of hanging.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode sends the request and reads the status line. Any code but
                    // 200, even another 2xx, goes to onError with the code itself as error. For
                    // example, 404 gives onError(404, "HTTP status 404").
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        callback.onError(status, "HTTP status " + status);
                        return;
                    }
                    String body;
                    try (InputStream in = connection.getInputStream()) {
                        // The whole body is read into memory and decoded as UTF-8, whatever
                        // charset the reply declares.
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    callback.onResponse(body);
                } catch (IOException e) {
                    // String.valueOf gives the exception's class name and message.
                    callback.onError(ERROR_CONNECTION, String.valueOf(e));
                }
            }).start();
        }

        /**
         * Joins the pairs as key=value, separated by &, with both parts URL-encoded as UTF-8. For
         * example, uname=玩家1 becomes uname=%E7%8E%A9%E5%AE%B61, and a space becomes +. An encoding
         * failure surfaces as IOException, which lands in execute's catch.
         */
        private String form() throws IOException {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // No & goes before the first pair, and an empty map gives an empty body.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            return form.toString();
        }
    }
}
