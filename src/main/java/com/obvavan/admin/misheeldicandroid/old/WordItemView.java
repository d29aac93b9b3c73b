/*
 * A list row view that inflates one layout, binds its title, delete button and checkbox through
 * ButterKnife, and renders dictionary models as a single line of text. Most bind overloads build a
 * string of the form main text, dash, definition text. That string goes either to
 * getSearchTextSpan, which colours the search match, or to getFilteredSpanText, which bolds the
 * word. WordHistoryActivity's adapter also reads delete_button and checkBox directly to attach
 * listeners and selection styling.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Idiom;
import com.obvavan.admin.misheeldicandroid.model.Proverb;
import com.obvavan.admin.misheeldicandroid.model.TranslationHistory;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;

import java.util.ArrayList;
import java.util.List;

public class WordItemView extends RelativeLayout {

    /**
     * These fields are package-private because ButterKnife's binder and the same-package adapter
     * assign and read them directly.
     */
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.delete_button) ImageButton delete_button;
    @Bind(R.id.checkBox)
    ImageView checkBox;
    Typeface bold;
    public WordItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout must be inflated into this view before ButterKnife.bind, since binding looks the
     * ids up among this view's children.
     */
    private void init(Context context) {
        inflate(context, R.layout.blog_item_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Collects every definition's comma-separated parts, trimmed, in order and without removing
     * duplicates. A definition containing the marker phrase is replaced by its getExamplemn text.
     * For example, word "go" with definitions "walk, move" and "leave" shows "go - walk, move,
     * leave", and searchText is highlighted only within "go".
     */
    public void bind(Word word, String searchText) {
        List<String> sortedResultWords = new ArrayList<>();
        for (Definition def : word.getDefinitions()){
            String definitionString = def.getDefinition();
            if (def.getDefinition().contains("тохирох үг хэллэг байхгүй байна")){
                definitionString = def.getExamplemn();
            }


            String[] wordArray = definitionString.split(",");
            for (String defin : wordArray) {
                sortedResultWords.add(defin.trim());
            }

        }

        String commaSeparated = word.getWord() + " - " + TextUtils.join(", ", sortedResultWords);
        title.setText(getSearchTextSpan(commaSeparated, word.getWord(), searchText)) ;
    }

    /**
     * Reverses the order, putting the definition first and the head word second, and matches the
     * search text against the definition.
     */
    public void bind(Definition mainDefinition, String searchText) {
        String commaSeparated = mainDefinition.getDefinition() + " - " + mainDefinition.getMainWord().getWord();
        title.setText(getSearchTextSpan(commaSeparated, mainDefinition.getDefinition(), searchText)) ;
    }

    public void bind(String postTitle) {
        title.setText(postTitle);
    }

    public void bind(Proverb proverb, String searchText) {
        // Requires at least one definition, read through first().
        String commaSeparated = proverb.getMainproverb() + " - " + proverb.getDefinitions().first().getDefinition();
        title.setText(getSearchTextSpan(commaSeparated, proverb.getMainproverb(), searchText)) ;
    }

    /**
     * Like the proverb form, this requires at least one definition.
     */
    public void bind(Idiom idiom, String searchText) {
        String commaSeparated = idiom.getMainidiom() + " - " + idiom.getDefinitions().first().getDefinition();
        title.setText(getSearchTextSpan(commaSeparated, idiom.getMainidiom(), searchText)) ;
    }

    /**
     * Only this overload makes the delete button visible, and the word is bolded instead of
     * search-highlighted.
     */
    public void bind(WordHistory history) {
        Log.d("getWord", history.getWord());
        String commaSeparated = history.getWord() + " - " + history.getDefinition();
        delete_button.setVisibility(View.VISIBLE);
        title.setText(getFilteredSpanText(commaSeparated, history.getWord())) ;
    }

    public void bind(TranslationHistory translationHistory) {
        title.setText(translationHistory.getTranslationString());
    }

    /**
     * The match is searched in currentText but highlighted in resultText. This works because every
     * caller builds resultText starting with currentText. For example, "apple - ..." with toFind
     * "pp" colours characters 1 to 3. An empty toFind colours nothing.
     */
    public SpannableStringBuilder getSearchTextSpan(String resultText, String currentText, String toFind) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(resultText);
        int firstIndex = currentText.indexOf(toFind);
        int matchLength = (firstIndex > -1) ? toFind.length() : 0 ;
        if (matchLength > 0){

            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.lightBlue)), firstIndex, firstIndex + matchLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Bolds the first occurrence of wordString. For example, "cat - small animal" with "cat" bolds
     * characters 0 to 3, and a word that is not found leaves the text plain.
     */
    public SpannableStringBuilder getFilteredSpanText(String definition, String wordString) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(definition);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // Span to make text bold
        int firstIndex = definition.indexOf(wordString);
        int matchLength = (firstIndex > -1) ? wordString.length() : 0 ;
        if (firstIndex > -1){
            spannable.setSpan(boldSpan, firstIndex, firstIndex + matchLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
