/*
 * A grammar list row that inflates its layout, binds four views with ButterKnife and fills them
 * from one Grammar. bind first decides whether to show a section header with the rule count for
 * the rule's level. It then sets the title "name - description", bolding the name when there is no
 * search keyword, or colouring the first keyword match when there is one.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvavan.admin.misheeldicandroid.R;

public class GrammarItemView extends RelativeLayout {

    Typeface bold;

    @Bind(R.id.title) TextView title;
    @Bind(R.id.section_header) RelativeLayout section_header;
    @Bind(R.id.section_header_count) TextView header_count;
    @Bind(R.id.checkBox) ImageView checkBox;

    public GrammarItemView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.grammar_item_view, this);

        ButterKnife.bind(this);
    }

    public void bind(Grammar grammar, String keyword, String level) {

        // The header shows only for a non-zero header count and never when level is "bugd"; in
        // that case GrammarListAdapter sets the header after this method returns.
        if (grammar.getHeaderCount() != 0 && !"bugd".equals(level)) {
            section_header.setVisibility(View.VISIBLE);
            String count = Integer.toString(grammar.getHeaderCount());
            // For level "dund" and count 12, the header reads "Дунд шат - 12 дүрэм"; a level
            // outside the three listed leaves header_count with its previous text.
            if (grammar.getLevel().equals("anhan")) {
                header_count.setText("Анхан шат - " + count + " дүрэм");
            }
            else if (grammar.getLevel().equals("dund")) {
                header_count.setText("Дунд шат - " + count + " дүрэм");
            }
            else if (grammar.getLevel().equals("deed")) {
                header_count.setText("Гүнзгий шат - " + count + " дүрэм");
            }

        }
        else {
            section_header.setVisibility(View.GONE);
        }

        String grammarName = grammar.getName() + " - " + grammar.getDescription();

        // Only an exactly empty keyword selects the bold-name style; any other value goes through
        // the keyword colouring.
        if ("".equals(keyword)) {
            title.setText(getFilteredSpanText(grammarName, grammar.getName()));
        }
        else {
            title.setText(getSearchTextSpan(grammarName, keyword));
        }
    }

    /**
     * Colours the first case-sensitive occurrence of keyword light blue. For "ба - and" with
     * keyword "and", the span covers indices 5 to 8. Text without the keyword is returned
     * unstyled.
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
     * Bolds the first occurrence of keyword. bind passes the rule name, which starts grammarName,
     * so the span runs from 0 to the name's length.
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
