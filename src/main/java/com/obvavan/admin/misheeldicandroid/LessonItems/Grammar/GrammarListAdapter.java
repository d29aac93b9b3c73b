/*
 * Binds each Grammar to a GrammarItemView row, using the adapter's fixed keyword and level, and
 * colours the row from the current selection. Selection is matched by getOrder rather than by
 * object identity, so a different Grammar instance with the same order counts as selected.
 * setCheckbox flips the mode, clears the picks and redraws all rows; the tap handler reads the
 * mode each time it fires. For level "bugd", the first row carries one header for all levels in
 * place of the per-rule headers.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.TextbookWebActivity;
import com.obvavan.admin.misheeldicandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists grammar rules. In selection mode a tap toggles the rule in selectedGrammarList; otherwise
 * it opens the rule's book page in TextbookWebActivity.
 */
public class GrammarListAdapter extends RecyclerView.Adapter<GrammarListAdapter.GrammarViewHolder> {

    private List<Grammar> grammarList;
    /**
     * Holds the selected Grammar objects; a tap removes an entry with a matching order before it
     * would add, so taps never create two entries with the same order.
     */
    public List<Grammar> selectedGrammarList = new ArrayList<Grammar>();
    Boolean checkBoxVisible = false;
    Context context;
    /**
     * Fixed at construction and passed to every row; an empty string means no search, so rule
     * names are bolded.
     */
    String keyword;
    /**
     * Fixed at construction; "bugd" turns off the per-rule headers and turns on the single top
     * header.
     */
    String level;

    public GrammarListAdapter(List<Grammar> grammarList, Context context, String keyword, String level) {
        this.grammarList = grammarList;
        this.context = context;
        this.keyword = keyword;
        this.level = level;
    }

    @Override
    public GrammarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GrammarViewHolder(new GrammarItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final GrammarViewHolder holder, final int position) {
        final Grammar item = grammarList.get(position);
        holder.itemView.bind(item, keyword, level);

        if (checkBoxVisible) {
            holder.itemView.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            holder.itemView.checkBox.setVisibility(View.GONE);
        }

        // Linear scan by order value, so with n selected rules each bind makes up to n
        // comparisons.
        Boolean isItemExisted = false;
        for (int i = 0; i < selectedGrammarList.size(); i++) {
            Grammar grammar = selectedGrammarList.get(i);
            if (grammar.getOrder() == item.getOrder()) {
                isItemExisted = true;
                break;
            }
        }

        // Both branches reset the icon, tint and background, so a recycled row never keeps another
        // rule's selected look.
        if (isItemExisted) {
            holder.itemView.checkBox.setImageResource(R.drawable.baseline_check_circle_black_24);
            holder.itemView.checkBox.setColorFilter(ActivityCompat.getColor(context, R.color.misheelGreen));
            holder.itemView.setBackgroundColor(ActivityCompat.getColor(context, R.color.misheelGreenBackground));
        }
        else {
            holder.itemView.checkBox.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            holder.itemView.checkBox.setColorFilter(ActivityCompat.getColor(context, R.color.gray));
            holder.itemView.setBackgroundColor(ActivityCompat.getColor(context, R.color.white));
        }

        // Runs after the row's own bind and overrides its header for "bugd": shown with fixed
        // all-levels text at position 0, hidden on every other row. For other levels, the header
        // set by bind stays.
        if ("bugd".equals(level)) {
            if (position == 0) {
                holder.itemView.section_header.setVisibility(View.VISIBLE);
                holder.itemView.header_count.setText("Бүх шат - 300 дүрэм");
            }
            else {
                holder.itemView.section_header.setVisibility(View.GONE);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkBoxVisible) {
                    Boolean isItemExisted = false;

                    // The first entry with the same order is removed and the loop stops; if none
                    // matches, the tapped item is appended. No listener is told of the change.
                    for (int i = 0; i < selectedGrammarList.size(); i++) {
                        Grammar grammar = selectedGrammarList.get(i);
                        if (grammar.getOrder() == item.getOrder()) {
                            isItemExisted = true;
                            Log.d("removed", Integer.toString(item.getOrder()));

                            selectedGrammarList.remove(i);
                            break;
                        }
                    }

                    if (!isItemExisted) {
                        Log.d("added", Integer.toString(item.getOrder()));

                        selectedGrammarList.add(item);
                    }

                    Log.d("selectedGrammarList", selectedGrammarList.toString());

                    // Rebinding only this row makes its icon and background follow the new
                    // selection.
                    notifyItemChanged(position);
                }
                else {
                    Intent lessonsIntent = new Intent(context, TextbookWebActivity.class);

                    int pageNo = item.getPageNo();
                    String bookUrl = item.getBookUrl();

                    // The page opens only when pageNo is non-zero and bookUrl starts with "http";
                    // otherwise the tap has no effect. For a bookUrl ending in "/book/" and pageNo
                    // 42, the target is that URL followed by "42?ff".
                    if (pageNo != 0 && !bookUrl.isEmpty() && bookUrl.startsWith("http")) {
                        String urlStr = bookUrl + Integer.toString(pageNo) + "?ff";

                        // The analytics event is sent before the launch, so it is recorded even if
                        // the launch fails.
                        FirebaseEvent tracker = new FirebaseEvent(context);

                        Bundle params = new Bundle();
                        params.putString("grammar", item.getName());
                        tracker.sendFirebaseEvent("Lesson_grammar_definition_click", params);

                        // Any launch failure is swallowed and the tap ends quietly.
                        try {
                            // The URL is placed in a nested Bundle under key "bookUrl", and that
                            // Bundle is attached to the intent as the extra "Data".
                            Bundle data = new Bundle();
                            data.putString("bookUrl", urlStr);
                            context.startActivity(lessonsIntent.putExtra("Data", data));
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return grammarList.size();
    }

    /**
     * Switching the mode either way clears all picks and rebinds every row, so check icons and
     * headers are redrawn together.
     */
    public void setCheckbox(Boolean checkBox) {
        checkBoxVisible = checkBox;
        selectedGrammarList.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the row typed as GrammarItemView so onBindViewHolder can reach bind, checkBox and the
     * header views without a cast.
     */
    public class GrammarViewHolder extends RecyclerView.ViewHolder {
        GrammarItemView itemView;

        public GrammarViewHolder(GrammarItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
