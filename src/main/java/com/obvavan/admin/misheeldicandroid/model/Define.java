/*
 * A Realm-stored definition record holding the definition text, the exampleKR and exampleMN
 * strings, and a numeric index; Idiom and Proverb keep ordered lists of these.
 */
package com.obvavan.admin.misheeldicandroid.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.Required;

public class Define extends RealmObject {
    /**
     * Realm rejects a null definition on save and keeps an index on this field for equality
     * queries.
     */
    @Required @Index
    private String definition;
    @Required
    private String exampleKR;
    @Required
    private String exampleMN;
    /**
     * As a primitive long, this defaults to 0 and can never be null.
     */
    private long index;

    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public Define() {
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

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }
}
