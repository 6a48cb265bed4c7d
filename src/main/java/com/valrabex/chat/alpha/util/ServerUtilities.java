/*
 * Sends this device's registration id to the notification server as a form POST and records the
 * result with GCMRegistrar. register and unregister each build a one-entry map under "regId" and
 * pass it to post. post encodes the map, sends it and turns any answer other than 200 into an
 * IOException. register tries up to five times with a random, doubling sleep between tries, while
 * unregister tries once. Both report the result through CommonUtilities.displayMessage, and both
 * block the calling thread on network I/O; register can also block on Thread.sleep.
 */
package com.valrabex.chat.alpha.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to register the device with the notification server.
 */
public final class ServerUtilities {

    /**
     * Issue a form POST request to the server (its host as QeonUtils.host sets it); any answer
     * but 200 is an IOException.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        // Builds "key=value" pairs joined by '&'. Only the values are URL-encoded, so keys must
        // already be form-safe. For the map {regId=ab c} the body is "regId=ab+c"; an empty map
        // sends an empty body.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // The endpoint string goes through QeonUtils.host before the connection is opened.
        HttpURLConnection conn = (HttpURLConnection) new URL(QeonUtils.host(endpoint)).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the server's reply. Anything other than 200, even another
            // 2xx code, throws, so callers treat it as a failure.
            int status = conn.getResponseCode();
            if (status != 200)
                throw new IOException("Post failed with error code " + status);
        } finally {
            // Disconnect runs on both success and failure, so each post releases its connection.
            conn.disconnect();
        }
    }
    
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     * 
     * Return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        Log.i("GCM", "registering device (regId = " + regId + ")");
        String serverUrl = "http://chat-server.example/v1/notif/send/register";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // Adds 0 to 999 ms of jitter to the 2000 ms base. A draw of 500 gives sleeps of 2500,
        // 5000, 10000 and 20000 ms between the five attempts, which is 37.5 s at most.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Register on the server, retrying a couple of times with a growing delay.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("QPocket GCM", "Attempt #" + i + " to register");
            try {
            	CommonUtilities.displayMessage(context, "sukses registrasi");
                post(serverUrl, params);
                // Marks the device as registered only after post returned without an exception,
                // meaning the server answered 200.
                GCMRegistrar.setRegisteredOnServer(context, true);
                String message = "successfully added device!";
                CommonUtilities.displayMessage(context, message);
                return true;
            } catch (IOException e) {
                // Retry on any error.
                Log.e("QPocket GCM", "Failed to register on attempt " + i, e);
                // The fifth failed attempt skips the sleep and falls through to the failure
                // message.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("QPocket GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted: stop retrying.
                    Log.d("QPocket GCM", "Thread interrupted: abort remaining retries!");
                    // Catching InterruptedException clears the thread's interrupt flag, so this
                    // restores it for callers. This path returns false without showing the failure
                    // message.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        String message = "Could not register device";
        CommonUtilities.displayMessage(context, message);
		return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId) {
        Log.i("QPocket GCM", "unregistering device (regId = " + regId + ")");
        String serverUrl = "http://chat-server.example/v1/notif/send/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // There is a single try; on failure the registered-on-server flag keeps whatever value it
        // had before.
        try {
            post(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            String message = "Success remove device";
            CommonUtilities.displayMessage(context, message);
        } catch (IOException e) {
            // The failure is only reported; there is no retry.
            String message = "Failed to remove device";
            CommonUtilities.displayMessage(context, message);
        }
    }

}
