/*
 * Fills each row, inflated from the layout id given at construction, with a Define's definition
 * and its Korean and Mongolian examples. The bold font is loaded from assets once, in the
 * constructor, and reused for every row.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.model.Define;

import java.util.List;

/**
 * Rows of a proverb's or idiom's meanings: each Define shows its definition (Noteworthy-Bold) and
 * its Korean and Mongolian examples.
 */
public class ProverbAdapter extends ArrayAdapter<Define> {
    /**
     * The layout id passed in by the caller; getView inflates it whenever no recycled row is
     * supplied.
     */
    private final int resource;
    private final Typeface bold;

    public ProverbAdapter(Context context, int resource, List<Define> objects) {
        super(context, resource, objects);
        this.resource = resource;
        bold = Typeface.createFromAsset(context.getAssets(), "fonts/Noteworthy-Bold.ttf");
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, so every field, including the typeface, is set again
        // on each call to overwrite the previous item's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Define define = getItem(position);
        TextView definitionView = convertView.findViewById(R.id.def_view);
        TextView exampleKoreanView = convertView.findViewById(R.id.kor_trans_view);
        TextView exampleMongolianView = convertView.findViewById(R.id.mon_trans_view);
        definitionView.setTypeface(bold);
        definitionView.setText(define.getDefinition());
        exampleKoreanView.setText(define.getExamplekr());
        exampleMongolianView.setText(define.getExamplemn());
        return convertView;
    }
}
