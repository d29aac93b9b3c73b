/*
 * Callback pair for the similar-words lookup; onFailed gives no reason.
 */
package com.obvavan.admin.misheeldicandroid.misheelSimilar;

import java.util.ArrayList;

/**
 * Result of MisheelSimilareAPI.getWordRecommend: word ids, delivered on the main thread.
 */
public interface SimilarResultListener {
    void onSuccess(ArrayList<Integer> data);

    void onFailed();
}
