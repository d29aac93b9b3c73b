package com.obvavan.admin.misheeldicandroid.misheelConjugator;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvavan.admin.misheeldicandroid.model.VerbConjugation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the conjugator service for every conjugation of a dictionary-form verb or adjective. The
 * answer is a JSON array of VerbConjugation rows (type verb_type, both_regular_and_irregular or
 * conjugation). The request runs on a worker thread; the listener is called on the main thread.
 */
public class MisheelConjugatorAPI {

    public static void getVerbConjugator(final String word, final ConjugatorResultListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VerbConjugation> result = null;
                try {
                    result = getConjugationsWithAPI(word);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<VerbConjugation> rows = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rows == null) {
                            listener.onFailed();
                        } else {
                            listener.onSuccess(rows);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the response code is not 200 or the body is not a JSON array; network
     * errors are thrown.
     */
    private static ArrayList<VerbConjugation> getConjugationsWithAPI(String word) throws Exception {
        String apiURL = System.getProperty("misheel.conjugator.url", "http://conjugator.example/?verb=")
                + URLEncoder.encode(word, "UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(apiURL).openConnection();
        con.setRequestMethod("GET");
        if (con.getResponseCode() != 200) {
            return null;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return new Gson().fromJson(response.toString(), new TypeToken<ArrayList<VerbConjugation>>(){}.getType());
    }
}
