/*
 * A Realm-stored proverb shaped like Idiom: it is keyed by proverbId, has indexed proverb text,
 * and has ordered lists of Define entries, Translation sentences and Translation conversations.
 */
package com.obvavan.admin.misheeldicandroid.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Proverb extends RealmObject {

    @PrimaryKey @Required
    private String proverbId;
    /**
     * Indexed so that lookups by the proverb text itself run as indexed equality queries.
     */
    @Required @Index
    private String mainProverb;
    /**
     * These lists are null on a fresh unmanaged object until set, so callers building one must
     * assign each list before reading it. A managed object returns a live RealmList instead.
     */
    private RealmList<Define> definitions;
    private RealmList<Translation> sentences;
    private RealmList<Translation> conversations;

    public Proverb() {
    }

    public String getProverbid() {
        return proverbId;
    }

    public void setProverbid(String proverbId) {
        this.proverbId = proverbId;
    }

    public String getMainproverb() {
        return mainProverb;
    }

    public void setMainproverb(String mainProverb) {
        this.mainProverb = mainProverb;
    }

    public RealmList<Define> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(RealmList<Define> definitions) {
        this.definitions = definitions;
    }

    public RealmList<Translation> getSentences() {
        return sentences;
    }

    public void setSentences(RealmList<Translation> sentences) {
        this.sentences = sentences;
    }

    public RealmList<Translation> getConversations() {
        return conversations;
    }

    public void setConversations(RealmList<Translation> conversations) {
        this.conversations = conversations;
    }
}
