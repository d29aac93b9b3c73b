/*
 * Performs a plain HTTP GET and a JSON decode off the main thread. The API wrapper classes only
 * supply a base URL, a value and the target type.
 */
package com.obvavan.admin.misheeldicandroid;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One GET to a service (the conjugator and similar-words APIs): base + the URL-encoded value is
 * requested on a worker thread and its JSON answer parsed as type. The answer reaches the callback
 * on the main thread; it is null when the call failed, the status was not 200 or the body did not
 * parse.
 */
public class ServiceRequest {

    public interface Answer<T> {
        void onAnswer(T answer);
    }

    public static <T> void get(final String base, final String value, final Type type, final Answer<T> callback) {
        // The handler is tied to the main looper, so get can be called from any thread and the
        // callback still runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            T result = null;
            try {
                // URLEncoder turns spaces into '+' and reserved or non-ASCII characters into
                // percent-encoded UTF-8 bytes before the value is appended to base.
                result = fetch(base + URLEncoder.encode(value, "UTF-8"), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final T answer = result;
            mainHandler.post(() -> callback.onAnswer(answer));
        }).start();
    }

    private static <T> T fetch(String apiURL, Type type) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(apiURL).openConnection();
        con.setRequestMethod("GET");
        // Any status other than 200 returns null without reading the body.
        if (con.getResponseCode() != 200) {
            return null;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        String inputLine;
        // readLine drops line breaks, which JSON does not need between tokens.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return new Gson().fromJson(response.toString(), type);
    }
}
