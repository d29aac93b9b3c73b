/*
 * Holds a sentence's words. The list starts empty, and getWords returns the live list rather than
 * a copy.
 */
package com.obvavan.admin.misheeldicandroid.model.sentenceAPI;

import java.util.ArrayList;

/**
 * One sentence of the tagger's "result" array: its words in order.
 */
public class APISense {
    private ArrayList<APIWord> words = new ArrayList<>();

    public ArrayList<APIWord> getWords() {
        return words;
    }
}
