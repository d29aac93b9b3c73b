/*
 * A Realm-stored dictionary entry keyed by wordId, holding the indexed word text, its wordType,
 * spelling, level and link strings, and its list of Definition objects. A Definition can point
 * back to its Word through mainWord, but each side of that link is stored separately.
 */
package com.obvavan.admin.misheeldicandroid.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be passed as an Intent extra or a Bundle value.
 */
public class Word extends RealmObject implements Serializable {
    /**
     * As the primary key, this allows at most one Word per wordId, and a null id is rejected.
     */
    @PrimaryKey @Required
    private String wordId;
    @Required@Index
    private String word;
    @Required
    private String wordType;
    @Required
    private String spelling;
    @Required
    private String level;
    @Required
    private String link;
    /**
     * Each element is its own Definition row, so the same Definition may appear in more than one
     * Word's list.
     */
    private RealmList<Definition> definitions;

    public Word() {
    }

    public String getWordid() {
        return wordId;
    }

    public void setWordid(String wordId) {
        this.wordId = wordId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordtype() {
        return wordType;
    }

    public void setWordtype(String wordType) {
        this.wordType = wordType;
    }

    public String getSpelling() {
        return spelling;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public RealmList<Definition> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(RealmList<Definition> definitions) {
        this.definitions = definitions;
    }
}
