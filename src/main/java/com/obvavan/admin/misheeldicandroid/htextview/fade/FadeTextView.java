/*
 * Provides a text view that swaps its text with a fade-in. The three constructors let it be
 * created in code or inflated from XML.
 */
package com.obvavan.admin.misheeldicandroid.htextview.fade;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose new text fades in: animateText sets the text at once and raises its alpha from
 * 0 to 1.
 */
public class FadeTextView extends AppCompatTextView {
    private static final long FADE_DURATION = 1500L;

    public FadeTextView(Context context) {
        super(context);
    }

    public FadeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateText(CharSequence text) {
        // Stops any running fade, so a quick second call restarts from alpha 0 instead of
        // continuing the old animation.
        animate().cancel();
        setText(text);
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_DURATION).start();
    }
}
