/*
 * Holds one morpheme of a parsed sentence. APIWord lists these objects, and APISense lists the
 * APIWord objects in turn.
 */
package com.obvavan.admin.misheeldicandroid.model.sentenceAPI;

/**
 * One morpheme of the tagger's answer: its text ("morph") and part-of-speech tag ("type").
 * selected is display state only; the JSON never carries it.
 */
public class APIMorpheme {
    public String morph;
    public String type;
    private boolean selected;

    /**
     * Only selected is reached through accessors; morph and type are public fields that readers
     * use directly.
     */
    public APIMorpheme(String morph, String type, boolean selected) {
        this.morph = morph;
        this.type = type;
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
