/*
 * A Realm-stored translation of two required strings, context and translation, plus a required
 * string index; Idiom and Proverb hold lists of these.
 */
package com.obvavan.admin.misheeldicandroid.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Translation extends RealmObject {

    /**
     * This index is a String, unlike the numeric index in Define, so sorting by it is
     * lexicographic: "10" sorts before "2".
     */
    @Required
    private String index;
    @Required
    private String context;
    @Required
    private String translation;

    public Translation() {
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
