/*
 * A word-list row that inflates its own layout, has ButterKnife fill its title and check-box
 * fields, and then shows one word with its meanings. bind builds the text "word - meanings" and
 * hands it to getFilteredSpanText, which bolds the word. getSearchTextSpan uses the same
 * first-match search to colour a keyword instead of bolding it.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.common.base.Joiner;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Word;

import java.util.ArrayList;
import java.util.List;

public class CategoryWordItemView extends RelativeLayout {

    Typeface bold;

    @Bind(R.id.title) TextView title;

    @Bind(R.id.checkBox) ImageView checkBox;

    public CategoryWordItemView(Context context) {
        super(context);

        init(context);
    }

    /**
     * ButterKnife.bind has to come after inflate, because the bound views only exist once the
     * layout has been added to this view.
     */
    private void init(Context context) {
        inflate(context, R.layout.category_word_item_view, this);

        ButterKnife.bind(this);
    }

    public void bind(Word word) {

        String definition = "";

        // When the first definition contains this fixed marker text, the row shows that
        // definition's Mongolian example instead of the joined definitions.
        if (word.getDefinitions().first().getDefinition().contains("тохирох үг хэллэг байхгүй байна")) {
            definition = word.getDefinitions().first().getExamplemn();
        }
        else {
            List<String> definitionArray = new ArrayList<>();

            // Definitions are trimmed and kept in order of first appearance without repeats, so "
            // a", "a", "b" become "a,b", joined with a comma and no space.
            for (Definition d : word.getDefinitions()) {
                String def = d.getDefinition().trim();
                if (!definitionArray.contains(def)) {
                    definitionArray.add(def);
                }
            }

            definition = Joiner.on(",").join(definitionArray);
        }

        // For word "x" with definitions "a" and "b", the title becomes "x - a,b".
        String definitionDes = word.getWord() + " - " + definition;

        title.setText(getFilteredSpanText(definitionDes, word.getWord()));
    }

    /**
     * Colours only the first occurrence of keyword light blue. When keyword is absent, indexOf
     * returns -1 and the text comes back unstyled; an empty keyword matches at 0 and gives a
     * zero-length span.
     */
    public SpannableStringBuilder getSearchTextSpan(String text, String keyword ) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        int start = text.indexOf(keyword);
        int length = 0;

        if (start > -1) {
            length = keyword.length();
        }

        if (start > -1) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.lightBlue));
            sb.setSpan(fcs, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * Bolds the first occurrence of keyword. bind passes the word itself, which starts the text,
     * so the span runs from 0 to the word's length.
     */
    public SpannableStringBuilder getFilteredSpanText(String text, String keyword ) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        StyleSpan boldFont = new StyleSpan(Typeface.BOLD);

        int start = text.indexOf(keyword);
        int length = 0;

        if (start > -1) {
            length = keyword.length();
        }

        if (start > -1) {
            sb.setSpan(boldFont, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }
}
