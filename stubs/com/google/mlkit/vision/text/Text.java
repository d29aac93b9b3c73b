// Stand-in for ML Kit's recognised Text (the text recogniser can't run here): the whole text only.
package com.google.mlkit.vision.text;

/**
 * Has no text blocks.
 */
public class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
