/*
 * Wraps ServiceRequest for the similar-words lookup and maps a null answer to onFailed.
 */
package com.obvavan.admin.misheeldicandroid.misheelSimilar;

import com.google.gson.reflect.TypeToken;
import com.obvavan.admin.misheeldicandroid.ServiceRequest;

import java.util.ArrayList;

/**
 * Asks the similar-words service for the ids of words related to one word id. The answer is a
 * JSON array of numbers; an unknown id gets a status other than 200. The request runs on a worker
 * thread; the listener is called on the main thread.
 */
public class MisheelSimilareAPI {

    public static void getWordRecommend(final String wordId, final SimilarResultListener listener) {
        // The misheel.similar.url system property overrides the base URL. The id is URL-encoded
        // and appended to it.
        ServiceRequest.<ArrayList<Integer>>get(System.getProperty("misheel.similar.url", "http://similar-words.example/?wordId="),
                wordId, new TypeToken<ArrayList<Integer>>(){}.getType(), ids -> {
                    // null covers a failed call, a non-200 status, or a body that is not an array
                    // of numbers.
                    if (ids == null) {
                        listener.onFailed();
                    } else {
                        listener.onSuccess(ids);
                    }
                });
    }
}
