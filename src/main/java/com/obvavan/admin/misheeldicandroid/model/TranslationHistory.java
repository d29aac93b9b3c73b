/*
 * Stores one translation in Realm: the input text, its translated text and a timestamp. The
 * constructor stamps the current time, so a new object is already dated, and setDate can overwrite
 * that time.
 */
package com.obvavan.admin.misheeldicandroid.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * A translated text: the text searched by word, its translation, and the date it was made, which
 * orders the history list.
 */
public class TranslationHistory extends RealmObject {
    @Required
    private String word;

    @Required
    private String translationString;

    @Required
    private Date date;

    public TranslationHistory() {
        setDate(new Date());
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTranslationString() {
        return translationString;
    }

    public void setTranslationString(String translationString) {
        this.translationString = translationString;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
