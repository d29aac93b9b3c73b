/*
 * Feeds a list of words into CategoryWordItemView rows and switches between two tap behaviours. In
 * normal mode a tap reports the word to the click listener. After setCheckbox(true) every row
 * shows its check icon, and a tap toggles the word's id in selectedWordList, redraws that row and
 * reports to the selection listener. Selection is tracked by word id, not by Word object, and it
 * is emptied on every mode change.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.misheelSimilar.OnRecyclerItemSelectionListener;
import com.obvavan.admin.misheeldicandroid.model.Word;

import java.util.ArrayList;
import java.util.List;

public class CategoryWordListAdapter extends RecyclerView.Adapter<CategoryWordListAdapter.CategoryWordListViewHolder> {

    /**
     * Holds the ids of words ticked in selection mode; each row's icon and background are derived
     * from it every time the row is bound.
     */
    public List<String> selectedWordList = new ArrayList<String>();
    Boolean checkBoxVisible = false;

    Context context;

    public void setWordOnClickListener(OnRecyclerItemClickListener wordOnClickListener) {
        this.wordOnClickListener = wordOnClickListener;
    }

    public void setWordOnSelectionListener(OnRecyclerItemSelectionListener wordOnSelectionListener) {
        this.wordOnSelectionListener = wordOnSelectionListener;
    }

    private OnRecyclerItemClickListener wordOnClickListener;
    private OnRecyclerItemSelectionListener wordOnSelectionListener;
    private List<Word> wordsList;

    public CategoryWordListAdapter(List<Word> wordsList, Context context) {
        this.wordsList = wordsList;
        this.context = context;
    }

    @Override
    public CategoryWordListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code with the parent's context, so the row view itself inflates its
        // layout.
        return new CategoryWordListViewHolder(new CategoryWordItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final CategoryWordListViewHolder holder, final int position) {
        final Word item = wordsList.get(position);
        holder.itemView.bind(item);

        if (checkBoxVisible) {
            holder.itemView.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            holder.itemView.checkBox.setVisibility(View.GONE);
        }

        // Both branches set the icon, tint and background, so a recycled row never keeps the
        // previous word's selected look.
        if (selectedWordList.contains(item.getWordid())) {
            holder.itemView.checkBox.setImageResource(R.drawable.baseline_check_circle_black_24);
            holder.itemView.checkBox.setColorFilter(ActivityCompat.getColor(context, R.color.misheelGreen));
            holder.itemView.setBackgroundColor(ActivityCompat.getColor(context, R.color.misheelGreenBackground));
        }
        else {
            holder.itemView.checkBox.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            holder.itemView.checkBox.setColorFilter(ActivityCompat.getColor(context, R.color.gray));
            holder.itemView.setBackgroundColor(ActivityCompat.getColor(context, R.color.white));
        }

        Log.d(item.getWordid(), Boolean.toString(selectedWordList.contains(item.getWordid())));

        // A new listener is attached on each bind and captures item and position as they were at
        // bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBoxVisible) {
                    // With no selection listener set, a tap in selection mode does nothing, not
                    // even toggling the id.
                    if (wordOnSelectionListener != null) {
                        if (selectedWordList.contains(item.getWordid())) {
                            selectedWordList.remove(item.getWordid());

                        } else {
                            selectedWordList.add(item.getWordid());
                        }

                        // Rebinding only this row recomputes its icon and background from the
                        // updated list.
                        notifyItemChanged(position);

                        wordOnSelectionListener.onItemSelection(position, item);
                    }
                }
                else {
                    if (wordOnClickListener != null) {
                        wordOnClickListener.onItemClick(position, item);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Switching the mode either way clears all picks and rebinds every row, so check icons appear
     * or disappear at once.
     */
    public void setCheckbox(Boolean checkBox) {
        checkBoxVisible = checkBox;
        selectedWordList.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the row typed as CategoryWordItemView so onBindViewHolder can call bind and reach
     * checkBox without a cast.
     */
    public class CategoryWordListViewHolder extends RecyclerView.ViewHolder {
        CategoryWordItemView itemView;

        public CategoryWordListViewHolder(CategoryWordItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
