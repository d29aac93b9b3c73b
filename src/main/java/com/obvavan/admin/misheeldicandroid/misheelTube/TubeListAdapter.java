/*
 * Shows a list of TubeCategoryItem as folding-cell rows, each with the category name, a
 * video-count caption and a background image loaded from Firebase Storage through Glide. getView
 * inflates a FoldingCell or reuses a recycled one, keeps its child views in a ViewHolder stored as
 * the cell's tag, and calls BindViewHolder to fill them. Fold state is kept in unfoldedIndexes, a
 * set of positions that registerToggle, registerFold and registerUnfold edit; getView applies that
 * set to recycled cells without animation. The cell bound for position 1 is kept in firstCell.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ramotion.foldingcell.FoldingCell;
import com.obvavan.admin.misheeldicandroid.GlideApp;
import com.obvavan.admin.misheeldicandroid.R;

import java.util.HashSet;
import java.util.List;

public class TubeListAdapter extends ArrayAdapter<TubeCategoryItem> {

    private Context              context;
    List<TubeCategoryItem>       listObjects;
    /**
     * Positions that are currently unfolded. Because this is a set, unfolding the same position
     * twice leaves one entry, and checking a position is a single contains call.
     */
    private HashSet<Integer>     unfoldedIndexes = new HashSet<>();
    private View.OnClickListener defaultRequestBtnClickListener;
    /**
     * Set in getView to the cell bound for position 1, which is the second row. It stays null
     * until that row is bound with a non-null item, and each later rebind of position 1 replaces
     * it.
     */
    public FoldingCell firstCell;
    String filePath;
    private MediaPlayer mediaPlayer;
    private TextToSpeech convertToSpeech;
    MediaPlayer mp;

    /**
     * The superclass gets 0 as its layout resource because getView inflates R.layout.cell itself.
     * The same list is also kept in listObjects, which BindViewHolder reads by position.
     */
    public TubeListAdapter(Context context, List<TubeCategoryItem> objects) {

        super(context, 0, objects);
        listObjects = objects;
        this.context = context;
    }

    // View lookup cache
    private static class ViewHolder {

        RelativeLayout dividerLayout;
        RelativeLayout leftLayout;
        RelativeLayout unfoldedContainer;
        TextView pronText;
        TextView mainText;
        TextView type;
        ImageView voice,voice_content;
        ImageView leftDecoration;
        ImageView setting;
        LinearLayout mainTextLayout;
        CardView imageCardView;
        ImageView imageBackView;
        LinearLayout layout1,layout2;
    }

    /**
     * Public methods
     */

    public void registerToggle(int position) {
        // Flips the stored state for position: a position already in the set is folded, and any
        // other position is unfolded. Only the set changes here; a visible cell picks up the state
        // the next time getView recycles it.
        if (unfoldedIndexes.contains(position))
            registerFold(position);
        else {
            registerUnfold(position);
        }
    }

    /**
     * HashSet has no remove(int), so position is boxed and Collection.remove(Object) runs.
     * Removing a position that is not in the set does nothing.
     */
    public void registerFold(int position) {
        unfoldedIndexes.remove(position);
    }

    public void registerUnfold(int position) {
        unfoldedIndexes.add(position);
    }

    public View.OnClickListener getDefaultRequestBtnClickListener() {
        return defaultRequestBtnClickListener;
    }

    public void setDefaultRequestBtnClickListener(View.OnClickListener defaultRequestBtnClickListener) {
        this.defaultRequestBtnClickListener = defaultRequestBtnClickListener;
    }

    /**
     * Returns a FoldingCell for position, reusing convertView when the list passes one back. A
     * fresh cell gets its child views looked up once. A recycled cell gets its fold state reset
     * from unfoldedIndexes and reuses the holder stored in its tag.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView , @NonNull ViewGroup parent) {
        Log.d("foldingCell", String.valueOf(position));
        // getItem reads the list passed to the superclass. A null entry skips binding, so the cell
        // is returned still showing whatever it held before.
        TubeCategoryItem item = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag
        // The cast assumes every convertView came from this adapter, so its root must be the
        // FoldingCell inflated from R.layout.cell.
        FoldingCell cell = (FoldingCell) convertView;

        if (cell == null) {

            viewHolder = new ViewHolder();
            // attachToRoot is false because the list attaches the row to parent itself.
            cell = (FoldingCell) LayoutInflater.from(getContext()).inflate(R.layout.cell, parent, false);

            // binding view parts to view holder
            viewHolder.unfoldedContainer = cell.findViewById(R.id.unfolded_container);
            viewHolder.leftLayout = cell.findViewById(R.id.left_layout);
            viewHolder.dividerLayout = cell.findViewById(R.id.divider_layout);
            viewHolder.leftDecoration = cell.findViewById(R.id.leftDecoration);
            viewHolder.voice = cell.findViewById(R.id.cell_voice_button);
            viewHolder.voice_content = cell.findViewById(R.id.cell_content_voice_button);
            viewHolder.type = cell.findViewById(R.id.cell_type_label);
            viewHolder.setting = cell.findViewById(R.id.cell_setting_button);
            viewHolder.mainTextLayout = cell.findViewById(R.id.mainTextLayout);
            viewHolder.mainText = cell.findViewById(R.id.cell_main_text);
            viewHolder.pronText = cell.findViewById(R.id.cell_pron_text);
            viewHolder.imageCardView = cell.findViewById(R.id.imageBackCardView);
            viewHolder.imageBackView = cell.findViewById(R.id.imageBackView);
            viewHolder.layout1 = cell.findViewById(R.id.layout1);
            viewHolder.layout2 = cell.findViewById(R.id.layout2);

            // Storing the holder as the tag lets later recycles of this cell skip every
            // findViewById call above.
            cell.setTag(viewHolder);
        }
        else {

            // Only recycled cells are set here. A freshly inflated cell keeps the layout's initial
            // state; any position not registered as unfolded is folded.
            if (unfoldedIndexes.contains(position))
                cell.unfold(true);
            else {
                cell.fold(true);
            }
            // for existing cell set valid valid state(without animation)

            viewHolder = (ViewHolder) cell.getTag();
        }

        if (null == item)
            return cell;

        // bind data from selected element to view through view holder
        BindViewHolder(position, viewHolder);
        // For example, in a list of three items, binding the second row stores its cell here.
        if(position == 1) {
            firstCell = cell;
        }
        return cell;
    }

    /**
     * Resets every view that varies on each call, so a recycled cell keeps nothing from its
     * previous item. It hides the settings button, the content voice button, the left layout and
     * the divider, and sets all three decoration colors. It then fills the name and the count and
     * starts the image load. The item is read from listObjects by position, so that list must
     * match what the adapter holds.
     */
    private void BindViewHolder(int position, ViewHolder viewHolder){
        viewHolder.setting.setVisibility(View.GONE);
        viewHolder.voice_content.setVisibility(View.GONE);
        setCellDecorationColor("folded",viewHolder, R.color.misheelOrange);
        setCellDecorationColor("unfolded",viewHolder, R.color.misheelOrange);
        setCellDecorationColor("moreButton",viewHolder, R.color.misheelOrange);
        viewHolder.mainText.setTextSize(25);
        viewHolder.type.setTextSize(13);
        TubeCategoryItem categoryItem = listObjects.get(position);
        // #99000000 is ARGB: alpha 0x99 (153 of 255, about 60%) over black, so the background
        // image shows through behind the text.
        viewHolder.mainTextLayout.setBackgroundColor(Color.parseColor("#99000000"));
        viewHolder.mainText.setText(categoryItem.getName());
        viewHolder.mainText.setTextColor(Color.parseColor("#FFFFFF"));
        viewHolder.mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The caption is the video count plus a fixed suffix, for example a count of 12 gives "12
        // бичлэг".
        viewHolder.pronText.setText(categoryItem.getVideoCount()+" бичлэг");
        viewHolder.pronText.setTextColor(Color.parseColor("#FFFFFF"));
        viewHolder.pronText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewHolder.leftLayout.setVisibility(View.GONE);
        viewHolder.dividerLayout.setVisibility(View.GONE);
        viewHolder.voice.setImageResource(R.drawable.lesson_hangul);
        viewHolder.imageCardView.setVisibility(View.VISIBLE);
        // The image path is built from the item's image name under Youtube/Images/ from the bucket
        // root. For example, an image name of cat.jpg gives Youtube/Images/cat.jpg.
        StorageReference imgReference = storageRef.child("Youtube/Images/"+ categoryItem.getImageName());
        GlideApp.with(context)
                .load(imgReference)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                .into(viewHolder.imageBackView);
    }

    /**
     * This initializer runs when the adapter is constructed, before any getView call, and holds
     * the root reference of the default storage bucket.
     */
    StorageReference storageRef = FirebaseStorage.getInstance().getReference();

    /**
     * Recolors the first child drawable of a StateListDrawable background: the leftDecoration
     * background for "folded", and the unfolded container background for any other type. The casts
     * need those backgrounds to be StateListDrawables whose first child is a GradientDrawable;
     * otherwise they throw ClassCastException. The == test compares references and matches here
     * because callers pass string literals, which Java interns.
     */
    private void setCellDecorationColor(String type, ViewHolder viewHolder, int colorId){
        GradientDrawable drawable;

        StateListDrawable background = (StateListDrawable) viewHolder.unfoldedContainer.getBackground();
        if(type == "folded"){
            StateListDrawable leftDecorationBackground = (StateListDrawable) viewHolder.leftDecoration.getBackground();
            drawable = (GradientDrawable) ((DrawableContainer.DrawableContainerState) leftDecorationBackground.getConstantState()).getChildren()[0];
        } else {
            drawable = (GradientDrawable) ((DrawableContainer.DrawableContainerState) background.getConstantState()).getChildren()[0];//TODO match this to type
        }

        drawable.setColor(ContextCompat.getColor(context, colorId));

    }

    /**
     * Returns type 0 for position 0, type 2 for position 7 and type 1 for every other position;
     * for example, position 3 gives 1. The list only hands a recycled view back to a position of
     * the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : position == 7 ? 2 : 1;
    }

    /**
     * This must be greater than the largest type getItemViewType returns, which is 2, so it is 3.
     */
    @Override
    public int getViewTypeCount() {
        return 3; // Count of different layouts
    }
}
