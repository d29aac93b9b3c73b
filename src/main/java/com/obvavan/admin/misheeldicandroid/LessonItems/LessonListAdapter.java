/*
 * Shows a lesson menu as a list of expandable folding rows and sends taps to the matching study
 * screens. getView either inflates a new cell and caches its child views in a ViewHolder tag, or
 * reuses a recycled cell and restores its fold state from the unfoldedIndexes set. Callers keep
 * that set current with registerToggle, registerFold and registerUnfold. BindViewHolder fills each
 * row with fixed texts chosen by position, tints the row backgrounds, and sets two tap areas that
 * log an analytics event and open one of four activities. firstCell holds the cell last bound at
 * position 1.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ramotion.foldingcell.FoldingCell;
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent;
import com.obvavan.admin.misheeldicandroid.Item;
import com.obvavan.admin.misheeldicandroid.LessonItems.Basic.HangulStudyActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Basic.NumberStudyActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Grammar.GrammarListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Grammar.VerbListActivity;
import com.obvavan.admin.misheeldicandroid.R;

import java.util.HashSet;
import java.util.List;

/**
 * Row content depends only on the position: the Item from the list is checked for null but none of
 * its fields are read.
 */
public class LessonListAdapter extends ArrayAdapter<Item> {

    String filePath;
    MediaPlayer mp;
    public FoldingCell firstCell;
    /**
     * Holds the positions that were unfolded. A HashSet ignores duplicate adds. It is only read
     * when a recycled cell is reused, because a freshly inflated cell keeps the layout's starting
     * state.
     */
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();
    /**
     * Kept only for callers through the getter and setter below; getView and BindViewHolder never
     * attach it to a view.
     */
    private View.OnClickListener defaultRequestBtnClickListener;
    /**
     * Used to load asset fonts, look up the connectivity service, create analytics events and
     * start the lesson activities.
     */
    private Context context;
    private TextToSpeech convertToSpeech;
    private MediaPlayer mediaPlayer;

    /**
     * The resource id passed to ArrayAdapter is 0 because getView inflates R.layout.cell itself
     * and never uses ArrayAdapter's default row view.
     */
    public LessonListAdapter(Context context, List<Item> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {// get item for selected view

        Log.d("foldingCell",String.valueOf(position));

        Item item = getItem(position);
        // if cell is exists - reuse it, if not - create the new one from resource
        FoldingCell cell = (FoldingCell) convertView;
        ViewHolder viewHolder;
        // With no view to recycle, the cell is inflated and each child is looked up once. The
        // ViewHolder is stored as the cell's tag so later reuse skips every findViewById call.
        if (cell == null) {
            viewHolder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            cell = (FoldingCell) vi.inflate(R.layout.cell, parent, false);
            // binding view parts to view holder
            viewHolder.unfoldedContainer = cell.findViewById(R.id.unfolded_container);
            viewHolder.leftDecoration = cell.findViewById(R.id.leftDecoration);
            viewHolder.title = cell.findViewById(R.id.cell_title);
            viewHolder.voice = cell.findViewById(R.id.cell_voice_button);
            viewHolder.voice_content = cell.findViewById(R.id.cell_content_voice_button);
            viewHolder.type = cell.findViewById(R.id.cell_type_label);
            viewHolder.setting = cell.findViewById(R.id.cell_setting_button);
            viewHolder.mainText = cell.findViewById(R.id.cell_main_text);
            viewHolder.pronText = cell.findViewById(R.id.cell_pron_text);
            viewHolder.moreButton = cell.findViewById(R.id.cell_more_button);
            viewHolder.mainTextUnfolded = cell.findViewById(R.id.cell_main_text_unfolded);
            viewHolder.pronTextUnfolded = cell.findViewById(R.id.cell_pron_text_unfolded);
            viewHolder.definition1 = cell.findViewById(R.id.cell_definition1);
            viewHolder.definition2 = cell.findViewById(R.id.cell_definition2);
            viewHolder.korean1 = cell.findViewById(R.id.cell_korean1);
            viewHolder.korean2 = cell.findViewById(R.id.cell_korean2);
            viewHolder.mongolian1 = cell.findViewById(R.id.cell_mongolian1);
            viewHolder.mongolian2 = cell.findViewById(R.id.cell_mongolian2);
            viewHolder.dividerLine = cell.findViewById(R.id.cell_divider_line);
            viewHolder.arrow1 = cell.findViewById(R.id.arrow_image);
            viewHolder.arrow2 = cell.findViewById(R.id.arrow_image2);
            viewHolder.layout1 = cell.findViewById(R.id.layout1);
            viewHolder.layout2 = cell.findViewById(R.id.layout2);
            cell.setTag(viewHolder);
        } else {
            // for existing cell set valid state (without animation)
            if (unfoldedIndexes.contains(position)) {
                // Passing true skips the animation, so a recycled cell shows its stored state at
                // once while the list scrolls.
                cell.unfold(true);
            } else {
                // the cell already showing position 1 keeps its current state; a cell recycled
                // from another position is folded
                if (position != 1 || cell != firstCell){
                    cell.fold(true);
                }
            }
            // The tag was set when this cell was first inflated above, so the cast holds for any
            // cell this adapter created.
            viewHolder = (ViewHolder) cell.getTag();
        }

        // A null item returns the cell without binding, so it keeps whatever texts and listeners
        // it had at its previous position.
        if (null == item)
            return cell;

        // bind data from selected element to view through view holder
        BindViewHolder(position, viewHolder);

        // Remembering this cell lets the fold check above recognise it. For example, if position 1
        // is requested again with firstCell as convertView and 1 is not in unfoldedIndexes, the
        // cell keeps its current state instead of being folded.
        if (position == 1) {
            firstCell = cell ;
        }

        // setting custom fonts
        Typeface myTextTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Noteworthy-Bold.ttf");
        // Both definition labels get the bold font on every call, after binding, for new and
        // recycled cells alike.
        viewHolder.definition1.setTypeface(myTextTypeface);
        viewHolder.definition2.setTypeface(myTextTypeface);

        return cell;
    }

    // Toggles the stored fold state of a position
    public void registerToggle(int position) {
        // Position 2 absent from the set is added by the first call and removed by a second. The
        // caller should call this together with the cell's own toggle so that later recycling
        // restores a matching state.
        if (unfoldedIndexes.contains(position))
            registerFold(position);
        else
            registerUnfold(position);
    }

    public void registerFold(int position) {
        // The int is boxed to an Integer, and removing a position that is not present does
        // nothing.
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
     * Shared settings come first: the icons are hidden, the fonts, colours and text sizes are set,
     * and then the branch for the position follows. Positions 2 and 3 set only the folded texts,
     * title, icon and type label, so their other views keep what the cell last showed. Positions
     * above 3 get only the shared settings.
     */
    private void BindViewHolder(int position, ViewHolder viewHolder) {
        Typeface myTitleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Noteworthy-Light.ttf");
        // binding data from selected element to view's viewHolder
        viewHolder.setting.setVisibility(View.GONE);
        viewHolder.voice_content.setVisibility(View.GONE);
        viewHolder.title.setTypeface(myTitleTypeface);
        // All three parts get the same colour. The unfolded container is reached through
        // setCellDecorationColor's fallback branch, not by an exact match on "unfolded".
        setCellDecorationColor("folded", viewHolder, R.color.misheelGreen );
        setCellDecorationColor("unfolded",viewHolder, R.color.misheelGreen );
        setCellDecorationColor("moreButton",viewHolder, R.color.misheelGreen );
        // setTextSize with a plain float uses scaled pixels, so these sizes follow the user's font
        // scale.
        viewHolder. mainText.setTextSize(25);
        viewHolder.type.setTextSize(13);

        // Position 0 is the letters and numbers lesson. Its two detail rows map to the hangul and
        // number screens in the listeners below.
        if (position == 0) {
            viewHolder.mainText.setText("Үсэг & Тоо");
            viewHolder.mainTextUnfolded.setText("Үсэг & Тоо");
            viewHolder.pronText.setText("Хангыл, Солонгос тоо, Ханз тоо");
            viewHolder.pronTextUnfolded.setText("Хангыл, Солонгос тоо, Ханз тоо");
            viewHolder.voice.setImageResource(R.drawable.lesson_hangul);
            viewHolder.title.setText("Анхан шат");
            viewHolder.type.setText("Анхан шат\n초급");
            viewHolder.definition1.setText("Солонгос үсэг - Хангыл");
            viewHolder.definition2.setText("Солонгос тоо");
            viewHolder.korean1.setText("1443 онд Сэжун их хаан Солонгос цагаан толгой болох Хангылыг анх гаргаж дэлгэрүүлсэн бөгөөд эгшиг үсгүүд нь \"Тэнгэр (•), Газар (ㅡ) ба Хүн (ㅣ)\" гэсэн 3 хүчинд, гийгүүлэгч үсгүүд нь дуу авиа гаргаж байгаа хоолойны эрхтэний хэлбэрт үндэслэн зохиогджээ.");
            viewHolder.korean1.setSingleLine(false);
            // setSingleLine(false) followed by setLines(3) keeps the long paragraph wrapping but
            // fixes its height at exactly three lines.
            viewHolder.korean1.setLines(3);
            viewHolder.mongolian1.setVisibility(View.GONE);
            viewHolder.korean2.setText("Солонгос хэлэнд тоо хэмжээг илэрхийлэхдээ Ханз тоо, Солонгос тоо гэсэн хоёр янзын тоог хэрэглэдэг. Ханз тоог он сар өдөр болон хаяг, утасны дугаар, өрөөний номер, барааны үнэ зэргийг илэрхийлэх болон харьцангуй их хэмжээний зүйлсийг тоолоход голчлон хэрэглэдэг.");
            viewHolder.korean2.setSingleLine(false);
            viewHolder.korean2.setLines(3);
            // The two detailed rows hide the more button and divider and show both arrows that
            // mark the tappable areas.
            viewHolder.moreButton.setVisibility(View.GONE);
            viewHolder.dividerLine.setVisibility(View.GONE);
            viewHolder.arrow1.setVisibility(View.VISIBLE);
            viewHolder.arrow2.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            viewHolder.mainText.setText("Дүрэм");
            viewHolder.mainTextUnfolded.setText("Дүрэм");
            viewHolder.pronText.setText("Дүрмийн сан болон үйл үгийн хувирал");
            viewHolder.pronTextUnfolded.setText("Дүрмийн сан болон үйл үгийн хувирал");
            viewHolder.title.setText("Бүх шат");
            viewHolder.voice.setImageResource(R.drawable.lesson_grammar);
            viewHolder.type.setText("Бүх шат\n초급 중급 고급");
            viewHolder.definition1.setText("Дүрмийн сан");
            viewHolder.definition2.setText("Үйл үгийн хувирал");
            viewHolder.korean1.setText("Анхан, дунд, гүнзгий шатны 300 дүрмийн дэлгэрэнгүй тайлбар, жишээ өгүүлбэр, Монгол хүнд зориулсан Солонгос хэлний цогц сурах бичиг номын холбоос");
            viewHolder.korean1.setSingleLine(false);
            viewHolder.korean1.setLines(3);
            viewHolder.mongolian1.setVisibility(View.GONE);
            viewHolder.korean2.setText("Дүрмийн болон дүрмийн бус үйл үгийн одоо, өнгөрсөн, ирээдүй цагийн хувирал, албан ба албан бус, хүндэтгэлийн болон хүндэтгэлийн бус хувирал");
            viewHolder.korean2.setSingleLine(false);
            viewHolder.korean2.setLines(3);
            viewHolder.moreButton.setVisibility(View.GONE);
            viewHolder.dividerLine.setVisibility(View.GONE);
            viewHolder.arrow1.setVisibility(View.VISIBLE);
            viewHolder.arrow2.setVisibility(View.VISIBLE);

        } else if (position == 2) {
            // The line break splits the title over two lines in the folded face. Nothing in the
            // unfolded views is set for this position.
            viewHolder.mainText.setText("Өргөн\nхэрэглээний үгс");
            viewHolder.pronText.setText("14 ангилалын 6000 гаруй үгс");
            viewHolder.title.setText("Бүх шат");
            viewHolder.voice.setImageResource(R.drawable.lesson_common_words);
            viewHolder.type.setText("Бүх шат\n초급 중급 고급");
        } else if (position == 3) {
            viewHolder.mainText.setText("Ном,\nсурах бичиг");
            viewHolder.pronText.setText("Бүх шатны сурах бичгүүд");
            viewHolder.title.setText("Бүх шат");
            viewHolder.voice.setImageResource(R.drawable.lesson_books);
            viewHolder.type.setText("Бүх шат\n초급 중급 고급");
        }

        // The listener captures this call's position. Each rebind replaces it, so a recycled cell
        // always opens the screen for its current row.
        viewHolder.layout1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("pressedOn","Layout1");

                // Firebase analytics
                FirebaseEvent firebaseEvent = new FirebaseEvent(context);
                // For the onClick functions
                if (position == 0) {
                    firebaseEvent.sendFirebaseEvent("Lesson_study_hangul_click");
                    Intent intent = new Intent(context, HangulStudyActivity.class);
                    context.startActivity(intent);
                } else {
                    firebaseEvent.sendFirebaseEvent("Lesson_grammar_section_click");
                    Intent intent = new Intent(context, GrammarListActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.layout2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("pressedOn","Layout2");

                // Firebase analytics
                FirebaseEvent firebaseEvent = new FirebaseEvent(context);
                // For the onClick functions
                if (position == 0) {
                    firebaseEvent.sendFirebaseEvent("Lesson_study_numbers_click");
                    Intent intent = new Intent(context, NumberStudyActivity.class);
                    context.startActivity(intent);
                } else {
                    firebaseEvent.sendFirebaseEvent("Lesson_conjugator_section_click");
                    Intent intent = new Intent(context, VerbListActivity.class);
                    context.startActivity(intent);
                }
            }
        });

    }


    /**
     * Picks a background by cellPart: "folded" selects leftDecoration, "moreButton" selects
     * moreButton, and any other value selects unfoldedContainer. Each background must be a
     * StateListDrawable whose first child is a GradientDrawable, or a cast throws
     * ClassCastException.
     */
    private void setCellDecorationColor(String cellPart, ViewHolder viewHolder,int color){

        StateListDrawable background = (StateListDrawable) viewHolder.unfoldedContainer.getBackground();

        // The comparison is by reference, so it matches only the same interned literal. A string
        // with equal text built at runtime falls through to the unfolded container.
        if (cellPart == "folded"){
            background =  (StateListDrawable) viewHolder.leftDecoration.getBackground();
        }else if (cellPart == "moreButton"){
            background = (StateListDrawable) viewHolder.moreButton.getBackground();
        }

        // The children come from the drawable's constant state. Drawables loaded from the same
        // resource share that state unless mutate() is called, so the colour change can reach
        // every cell using that background.
        DrawableContainer.DrawableContainerState drawable = (DrawableContainer.DrawableContainerState) background.getConstantState() ;
        // Only the first state child is recoloured. Any other states in the selector keep their
        // original colours.
        GradientDrawable gradientDrawable = (GradientDrawable) drawable.getChildren()[0];
        // ContextCompat.getColor turns the colour resource id into an ARGB int.
        gradientDrawable.setColor(ContextCompat.getColor(context, color));

    }


    /**
     * Returns true when there is an active network that is connected or connecting, and false when
     * there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    // Simple POJO representing the view in each cell
    // View lookup cache
    private static class ViewHolder {
        TextView title;
        TextView type;
        TextView mainText;
        TextView pronText;
        TextView mainTextUnfolded;
        TextView pronTextUnfolded;
        TextView definition1;
        TextView definition2;
        TextView mongolian1;
        TextView mongolian2;
        TextView korean1;
        TextView korean2;
        TextView moreButton;
        RelativeLayout unfoldedContainer;
        ImageView leftDecoration;
        ImageView voice;
        ImageView voice_content;
        ImageView setting;
        ImageView dividerLine;
        ImageView arrow1;
        ImageView arrow2;
        LinearLayout layout1;
        LinearLayout layout2;
    }

    /**
     * ListView passes a convertView only from rows of the same type, so position 0's cell and
     * position 7's cell are never recycled into other rows.
     */
    @Override
    public int getItemViewType(int position) { // 0 - first, 2 - position 7, 1 - others
        if (position == 0) return 0;
        if (position == 7) return 2;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // This must be greater than every value getItemViewType returns; here the types are 0, 1
        // and 2.
        return 3;
    }
}
