/*
 * A Realm-stored definition of a Word, holding the definition text, the exampleKR and exampleMN
 * strings, a required boxed index that the constructor sets to 0, and a mainId string kept
 * alongside the mainWord link.
 */
package com.obvavan.admin.misheeldicandroid.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.Required;

public class Definition extends RealmObject {
    @Required
    @Index
    private String definition;
    @Required
    private String exampleKR;
    @Required
    private String exampleMN;
    /**
     * A link to a Word. Realm does not keep it in step with Word.definitions, so each side is set
     * on its own.
     */
    private Word mainWord;
    @Required
    private Integer index;
    @Required
    private String mainId;

    public Definition() {
        this.index = 0;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getExamplekr() {
        return exampleKR;
    }

    public void setExamplekr(String exampleKR) {
        this.exampleKR = exampleKR;
    }

    public String getExamplemn() {
        return exampleMN;
    }

    public void setExamplemn(String exampleMN) {
        this.exampleMN = exampleMN;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setMainWord(Word word) {
        mainWord = word;
    }

    public Word getMainWord() {
        return mainWord;
    }

    public void setMainId(String id) {
        mainId = id;
    }

    public String getMainId() {
        return mainId;
    }
}
