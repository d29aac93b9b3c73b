/*
 * Holds one word's morphemes. The list starts empty, so it is never null, and getMorphs returns it
 * directly.
 */
package com.obvavan.admin.misheeldicandroid.model.sentenceAPI;

import java.util.ArrayList;

/**
 * One space-separated word of a sentence: the morphemes it was split into, in order.
 */
public class APIWord {
    private ArrayList<APIMorpheme> morphs = new ArrayList<>();

    public ArrayList<APIMorpheme> getMorphs() {
        return morphs;
    }
}
