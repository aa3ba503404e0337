/*
 * Keeps one shared instance and posts a JSON body over HttpURLConnection. The base address is
 * chosen per call from ApiEndpoint, either the pay server or the account server. The reply is read
 * fully into memory as UTF-8 text. Any status other than 200, or any IOException, gives null, so
 * callers treat null as a failed request.
 */
package com.abc.sdk.common.util;

import android.content.Context;

import com.abc.sdk.common.config.api.ApiEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request's JSON text to its endpoint: the pay server's address when payServer is true,
 * the account server's otherwise.
 */
public class RequestSender {
    private static RequestSender instance = null;

    /**
     * The context is unused; the first call creates the instance and later calls return that same
     * one.
     */
    public static synchronized RequestSender getInstance(Context context) {
        if (instance == null) {
            instance = new RequestSender();
        }
        return instance;
    }

    /** Returns the reply body of an HTTP 200, or null for any other status or a network error. */
    public String send(ApiEndpoint endpoint, boolean payServer, String json) {
        HttpURLConnection conn = null;
        try {
            // getUrl and getPayUrl read the base address on every call, so each request resolves
            // its address anew.
            conn = (HttpURLConnection) new URL(payServer ? endpoint.getPayUrl() : endpoint.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset named in the Content-Type header.
            out.write(json.getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the exchange; for example a 500 returns null here and
            // never reaches getInputStream, which throws for error statuses.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each pass copies at
            // most 4096 bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.log("send " + endpoint + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return and the exception path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
