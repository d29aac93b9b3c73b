/*
 * Shows a morpheme list as a horizontal row of tags, with a "+" separator row between neighbouring
 * morphemes, so n morphemes take 2n−1 rows. Tapping a morpheme tag clears the selected flag on
 * every morpheme in the shared list, sets it on the tapped one, and passes the morpheme index and
 * its text to the listener given through setWordOnClickListener. Selected morphemes are drawn in
 * purple on a selected-tag background, and all others in black.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.ColorUtility;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme;
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener;

import java.util.List;

public class MisheelSentenceHorizontalListAdapter extends RecyclerView.Adapter<MisheelSentenceHorizontalListAdapter.SentenceViewHolder>{
    /**
     * The list reference is stored as passed, so the selection flags set on tap change the
     * caller's morpheme objects, and the row count follows the list's current size.
     */
    private List<APIMorpheme> horizontalWordList;
    Context context;
    /**
     * This listener is called on every tap without a null check, so it has to be set before any
     * word can be tapped.
     */
    private OnRecyclerItemClickListener wordOnClickListener;

    public void setWordOnClickListener(OnRecyclerItemClickListener wordOnClickListener) {
        this.wordOnClickListener = wordOnClickListener;
    }

    public MisheelSentenceHorizontalListAdapter(List<APIMorpheme> horizontalWordList, Context context) {
        this.horizontalWordList = horizontalWordList;
        this.context = context;
    }

    @Override
    public SentenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_misheel_sentence, parent, false);
        return new SentenceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SentenceViewHolder holder, final int position) {
        // Even positions show morphemes, odd positions show "+" separators
        if (position == 0 || position % 2 == 0) {
            // Halving maps rows to morphemes: with three morphemes, rows 0, 2 and 4 show morphemes
            // 0, 1 and 2, and rows 1 and 3 show "+".
            APIMorpheme morpheme = horizontalWordList.get(position / 2);
            // The spaces widen the tag; onClick trims them off again before it reports the word.
            String word = "  " + morpheme.morph + "  ";
            Drawable shape;
            holder.wordView.setText(word);
            if (morpheme.getSelected()) {
                shape = ColorUtility.INSTANCE.selectedTagBackground(context, context.getResources().getColor(R.color.onuii_purple), 2);
                holder.wordView.setTextColor(context.getResources().getColor(R.color.onuii_purple));
            } else {
                shape = ColorUtility.INSTANCE.tagBackground(context, context.getResources().getColor(R.color.black), 2);
                holder.wordView.setTextColor(context.getResources().getColor(R.color.black));
            }

            holder.wordView.setBackground(shape);
            holder.wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one morpheme stays selected: every flag is cleared first, then the
                    // tapped one is set, using the position captured when this row was bound.
                    for (APIMorpheme morpheme : horizontalWordList) {
                        morpheme.setSelected(false);
                    }

                    horizontalWordList.get(position / 2).setSelected(true);

                    // The listener receives the morpheme index, not the row position, and the
                    // displayed text without its padding spaces.
                    wordOnClickListener.onItemClick(position / 2, holder.wordView.getText().toString().trim());
                }
            });
        }
        else {
            // Separator rows get their text, background and colour here but no click listener.
            holder.wordView.setText("+");
            Drawable shape = ColorUtility.INSTANCE.tagBackground(context, context.getResources().getColor(R.color.black), 0);
            holder.wordView.setBackground(shape);
            holder.wordView.setTextColor(context.getResources().getColor(R.color.black));
        }

    }

    @Override
    public int getItemCount() {
        // Count trace: 0 morphemes give 0 rows, 1 gives 1, and 3 give 3*2−1 = 5 rows (morpheme, +,
        // morpheme, +, morpheme).
        if (horizontalWordList.size() == 0) {
            return 0;
        }
        if (horizontalWordList.size() == 1) {
            return 1;
        }
        return horizontalWordList.size() * 2 - 1;
    }


    public class SentenceViewHolder extends RecyclerView.ViewHolder {
        TextView wordView;
        public SentenceViewHolder(View view) {
            super(view);
            wordView = view.findViewById(R.id.sentence_word);
        }
    }
}
