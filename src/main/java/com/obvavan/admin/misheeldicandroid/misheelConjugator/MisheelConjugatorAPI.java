/*
 * Wraps ServiceRequest for the conjugator lookup and turns its nullable answer into a success or a
 * failure callback.
 */
package com.obvavan.admin.misheeldicandroid.misheelConjugator;

import com.google.gson.reflect.TypeToken;
import com.obvavan.admin.misheeldicandroid.ServiceRequest;
import com.obvavan.admin.misheeldicandroid.model.VerbConjugation;

import java.util.ArrayList;

/**
 * Asks the conjugator service for every conjugation of a dictionary-form verb or adjective. The
 * answer is a JSON array of VerbConjugation rows (type verb_type, both_regular_and_irregular or
 * conjugation). The request runs on a worker thread; the listener is called on the main thread.
 */
public class MisheelConjugatorAPI {

    public static void getVerbConjugator(final String word, final ConjugatorResultListener listener) {
        // The misheel.conjugator.url system property overrides the base URL. The word is
        // URL-encoded and appended to it.
        ServiceRequest.<ArrayList<VerbConjugation>>get(System.getProperty("misheel.conjugator.url", "http://conjugator.example/?verb="),
                word, new TypeToken<ArrayList<VerbConjugation>>(){}.getType(), rows -> {
                    // A null answer means the call failed, the status was not 200, the body did
                    // not parse, or the body was JSON null.
                    if (rows == null) {
                        listener.onFailed();
                    } else {
                        listener.onSuccess(rows);
                    }
                });
    }
}
