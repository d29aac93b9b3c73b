/*
 * Feeds a RecyclerView from an in-memory list of WordHistory rows. setItems replaces the contents
 * and addItems appends them, and a null or empty batch calls setLast from AutoLoadListAdapter. The
 * mode set by setType decides each row's icon and whether its button deletes or is disabled with a
 * count shown. Listeners are attached while a row is bound, so they should be set before rows are
 * displayed. Each row shows "word - definition" with the word in bold.
 */
package com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.moonmonkeylabs.realmsearchview.RealmSearchViewHolder;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.newSource.commons.AutoLoadListAdapter;
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener;
import com.obvavan.admin.misheeldicandroid.old.WordItemView;

import java.util.ArrayList;
import java.util.List;

public class TutorThanksMessageListAdapter extends AutoLoadListAdapter {

    /**
     * Only the second constructor stores the view in wordItemView; the first leaves it null.
     */
    public class ViewHolder extends RealmSearchViewHolder {
        private WordItemView wordItemView;

        public ViewHolder(FrameLayout container, TextView titleContainer) {
            super(container, titleContainer);
        }

        public ViewHolder(WordItemView wordItemView) {
            super(wordItemView);
            this.wordItemView = wordItemView;
        }

    }
    private Context context;
    private List<WordHistory> list;
    /**
     * Any value other than 0 or 1 falls through to the word-list layout.
     */
    private int type; // 0 : History , 1 : Favor , 2: word
    private OnRecyclerItemClickListener clickListener;

    private OnRecyclerItemClickListener deleteButtonListener;

    public TutorThanksMessageListAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    public void setType(int type){
        this.type = type;
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public void setDeleteButtonListener(OnRecyclerItemClickListener deleteButtonListener) {
        this.deleteButtonListener = deleteButtonListener;
    }

    /**
     * Because this goes through addItems, replacing the contents with an empty list also calls
     * setLast.
     */
    public void setItems(List<WordHistory> items) {
        list.clear();
        addItems(items);
    }

    public void addItems(final List<WordHistory> items) {
        // For example, an empty batch calls setLast and adds nothing, while a batch of 20 items is
        // appended without calling setLast.
        if (items == null || items.size() < 1) setLast();

        if (items != null) list.addAll(items);
    }

    /**
     * viewType is ignored, so every row uses the same layout and holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_tutor_thanks_message, viewGroup, false);

        return new TutorThanksMessageItemHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // getItemCount bounds the positions RecyclerView asks for, so the item here is normally
        // non-null.
        final WordHistory listItem = getListItem(position);

        final TutorThanksMessageItemHolder historyHolder = (TutorThanksMessageItemHolder) holder;

        String wordPlusDefinition = listItem.getWord() + " - " + listItem.getDefinition();
        // History and favourite rows get an enabled close button and a hidden count; other rows
        // show the item's index as the count and disable the button.
        if(type == 0 || type == 1) {
            historyHolder.titleView.setText(getFilteredSpanText(wordPlusDefinition, listItem.getWord()));
            historyHolder.deleteButton.setImageResource(R.mipmap.shape_close);
            historyHolder.searchCount.setText("");
            historyHolder.searchCount.setVisibility(View.GONE);
            historyHolder.deleteButton.setEnabled(true);
        }else{
            historyHolder.titleView.setText(getFilteredSpanText(wordPlusDefinition, listItem.getWord()));
            historyHolder.deleteButton.setImageResource(R.mipmap.shape_person);
            historyHolder.searchCount.setText(listItem.getIndex());
            historyHolder.searchCount.setVisibility(View.VISIBLE);
            historyHolder.deleteButton.setEnabled(false);
        }

        if(type == 0){
            historyHolder.searchIcon.setImageResource(R.mipmap.search_history_clock);
        }else if(type == 1){
            historyHolder.searchIcon.setImageResource(R.mipmap.search_history_star);
        }else{
            historyHolder.searchIcon.setImageResource(R.mipmap.search_history_search);
        }

        // If a listener is null, a recycled row keeps whatever click handler it was given in an
        // earlier bind.
        if (deleteButtonListener != null) {
            historyHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position and item captured when this row was bound, not at click
                    // time.
                    deleteButtonListener.onItemClick(position, listItem);
                }
            });
        }

        if (clickListener != null) {
            historyHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(position, listItem);
                }
            });
        }



    }

    protected WordHistory getListItem(int position) {
        // For a list of size 3, positions 0 to 2 return items, and -1 or 3 return null.
        final boolean isFilledPositionAndList = position >= 0 && position < list.size();

        return isFilledPositionAndList ? list.get(position) : null;
    }

    /**
     * Bolds only the first occurrence of matchWord. For "cat - a small animal" and "cat", indexOf
     * gives 0, the end is 0 + 3 = 3, and characters 0 to 3 are bolded.
     */
    public SpannableStringBuilder getFilteredSpanText(String source, String matchWord) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(source);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        int textStart = source.indexOf(matchWord);
        // When the word is not found, the end value of 0 goes unused because no span is applied.
        int textEnd = textStart > -1 ? matchWord.length() + textStart : 0;

        // set bold style to text
        if (textStart > -1) spanText.setSpan(boldSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

}
