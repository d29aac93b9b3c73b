/*
 * Callback pair for the conjugator lookup; exactly one of the two methods is called per request.
 */
package com.obvavan.admin.misheeldicandroid.misheelConjugator;

import com.obvavan.admin.misheeldicandroid.model.VerbConjugation;

import java.util.ArrayList;

/**
 * Result of MisheelConjugatorAPI.getVerbConjugator, delivered on the main thread.
 */
public interface ConjugatorResultListener {
    void onSuccess(ArrayList<VerbConjugation> verbResult);

    void onFailed();
}
