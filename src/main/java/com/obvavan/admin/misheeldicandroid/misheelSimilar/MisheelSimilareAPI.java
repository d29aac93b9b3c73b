package com.obvavan.admin.misheeldicandroid.misheelSimilar;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the similar-words service for the ids of words related to one word id. The answer is a
 * JSON array of numbers. The request runs on a worker thread; the listener is called on the main
 * thread.
 */
public class MisheelSimilareAPI {

    public static void getWordRecommend(final String wordId, final SimilarResultListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> result = null;
                try {
                    result = getRecommendWithAPI(wordId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<Integer> ids = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ids == null) {
                            listener.onFailed();
                        } else {
                            listener.onSuccess(ids);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the response code is not 200 (an unknown id) or the body is not a JSON
     * array; network errors are thrown.
     */
    private static ArrayList<Integer> getRecommendWithAPI(String wordId) throws Exception {
        String apiURL = System.getProperty("misheel.similar.url", "http://similar-words.example/?wordId=")
                + URLEncoder.encode(wordId, "UTF-8");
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
        return new Gson().fromJson(response.toString(), new TypeToken<ArrayList<Integer>>(){}.getType());
    }
}
