/*
 * Starts one worker thread per call; the listener gets exactly one callback.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence;

import android.os.Handler;
import android.os.Looper;

import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme;

import java.util.ArrayList;

/**
 * Runs the blocking MisheelSentencePOS call on a worker thread and reports back on the main
 * thread, since the listeners touch views.
 */
public class MisheelSentenceAPI {

    public static void callSentenceAPI(final String text, final SentenceResultListener listener) {
        // Created on the calling thread but tied to the main looper, so a call may start from any
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<APIMorpheme> result = null;
                try {
                    result = MisheelSentencePOS.getPOSWithAPI(text);
                } catch (Exception e) {
                    // Also covers an answer that is not a JSON object.
                    e.printStackTrace();
                }
                // result is reassigned inside the try, so a final copy is needed for the inner
                // Runnable to capture it.
                final ArrayList<APIMorpheme> morphemes = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // null covers both a thrown exception and a lookup that returned null.
                        if (morphemes == null) {
                            listener.onFailed();
                        } else {
                            listener.onSuccess(morphemes);
                        }
                    }
                });
            }
        }).start();
    }
}
