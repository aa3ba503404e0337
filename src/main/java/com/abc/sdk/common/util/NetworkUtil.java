/*
 * Reports whether an active network is connected. Builds a new Apache HttpClient for each caller,
 * with connect and read timeouts of 15 seconds.
 */
package com.abc.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Network state and the HTTP client of the SDK's requests.
 */
public class NetworkUtil {
    private static final int TIMEOUT_MS = 15000;

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A new client with 15 s connect and read timeouts.
     */
    public static HttpClient getHttpClient(Context context) {
        // Each call makes a new client, so callers share no connections or cookies.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
        return client;
    }
}
