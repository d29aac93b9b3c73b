/*
 * Callback pair for the sentence lookup: exactly one method runs per call, and onFailed carries no
 * reason.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence;

import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme;

import java.util.ArrayList;

/**
 * Result of MisheelSentenceAPI.callSentenceAPI, delivered on the main thread.
 */
public interface SentenceResultListener {
    void onSuccess(ArrayList<APIMorpheme> data);

    void onFailed();
}
