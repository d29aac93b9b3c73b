/*
 * A Realm-stored record of one dictionary entry: its id, index, word text, definition, a timestamp
 * and a boolean flag. Both constructors stamp the date with the current time, so a record carries
 * its creation moment unless setDate later replaces it. Realm's @Required makes each field reject
 * null, so every value, including the Boolean flag, must be set before the object is saved.
 */
package com.obvavan.admin.misheeldicandroid.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;

import java.util.Date;

public class WordHistory extends RealmObject {
    @Required
    private String wordId;

    @Required
    private String index;

    @Required
    private String word;

    @Required
    private String definition;

    @Required
    private Date date;

    @Required
    private Boolean isHistory;

    /**
     * Realm needs a public no-argument constructor; this one still fills the required date so the
     * object is valid without an explicit setDate.
     */
    public WordHistory() {
        setDate(new Date());
    }

    public WordHistory(String wordId, String index,String word,String definition,Boolean isHistory) {
        setDate(new Date());
        setWordId(wordId);
        setIndex(index);
        setWord(word);
        setDefinition(definition);
        setHistory(isHistory);
    }

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }


    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getHistory() {
        return isHistory;
    }

    /**
     * Returns the same field as getHistory, so both accessors always agree.
     */
    public Boolean isHistory() {
        return isHistory;
    }

    public void setHistory(Boolean history) {
        isHistory = history;
    }
}
