/*
 * Builds the home screen list. Position 0 is a search bar cell with an animated quote and buttons
 * that open the search, top-words, camera, web and sentence screens. Position 7 is a large banner
 * ad, and every other position is a folding cell: today's word (1), a noun (2), a verb (3), an
 * adjective (4), an idiom (5) and a proverb (6). The word fields are filled through
 * MorphingWordGenerator, and getView, the more button and the voice buttons all read them by
 * position. unfoldedIndexes records which positions are unfolded so recycled cells can be
 * restored. Quotes come from Firestore with a SharedPreferences cache, and voice plays through
 * MediaPlayer, a downloaded speech file or on-device TextToSpeech.
 */
package com.obvavan.admin.misheeldicandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.ramotion.foldingcell.FoldingCell;
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent;
import com.obvavan.admin.misheeldicandroid.htextview.fade.FadeTextView;
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceActivity;
import com.obvavan.admin.misheeldicandroid.misheelWeb.MisheelWebListActivity;
import com.obvavan.admin.misheeldicandroid.model.Define;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Idiom;
import com.obvavan.admin.misheeldicandroid.model.Proverb;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList.TodayTopWordsActivity;
import com.obvavan.admin.misheeldicandroid.newSource.SearchWordActivity;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;
import com.obvavan.admin.misheeldicandroid.old.ProverbDetailActivity;
import com.obvavan.admin.misheeldicandroid.wordOfToday.MorphingWordGenerator;
import com.obvavan.admin.misheeldicandroid.wordOfToday.wordOfTodayActivity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Item list given to the constructor only decides how many rows exist and what getItem
 * returns; the text shown in each row comes from the word, idiom and proverb fields chosen by
 * position.
 */
public class FoldingCellListAdapter extends ArrayAdapter<Item> {
    /**
     * Player for the speech file downloaded in getVoice, kept apart from mediaPlayer, which
     * playAudio uses for recorded word links.
     */
    MediaPlayer mp;
    /**
     * Set by getVoice to voice.mp3 in the app's files directory, so every speech download
     * overwrites the same file.
     */
    String filePath;
    private Word todayWord;
    private Word nounWord;
    private Word verbWord;
    private Word adjWord;
    private Idiom idiom;
    private Proverb proverb;
    /**
     * Built-in quote, shown when no quote has been cached yet.
     */
    private String mainQuote = "세계는 넓고 할일은 많다.\nХорвоо дэлхий уудам, хийх ажил их байна.";
    private Context context;
    /**
     * Holds the cell most recently bound at position 1 (today's word); it is reassigned on each
     * such bind.
     */
    public FoldingCell firstCell;


    // constructor
    public FoldingCellListAdapter(Context context, List<Item> objects) {
        // The layout id 0 is never inflated by this class, because getView inflates its own layout
        // for each view type.
        super(context, 0, objects);

        this.context = context;
        // This must run before the log on the next line, which needs todayWord to be non-null.
        wordOfDayView();
        Log.d("todayWord", todayWord.getWord());
    }

    public void wordOfDayView() {
        // Regenerates only the four word fields; idiom and proverb keep their first generated
        // value for the life of the adapter.
        todayWord = new MorphingWordGenerator(context).scheduleTodayWord();
        nounWord = new MorphingWordGenerator(context).wordGeneration("noun");
        verbWord = new MorphingWordGenerator(context).wordGeneration("verb");
        adjWord = new MorphingWordGenerator(context).wordGeneration("adjective");
        // Makes visible rows bind again so they show the newly generated words.
        notifyDataSetChanged();
    }

    // "unfoldedIndexes" should store index of unfolded items
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();

    private View.OnClickListener defaultRequestBtnClickListener;
    /**
     * Assigned when the search cell is inflated.
     */
    private EditText searchField;
    /**
     * Assigned when the search cell is inflated; loadTodayQuote and its callbacks write to it,
     * which is why each of them checks it for null.
     */
    private FadeTextView textView;
    /**
     * Kept in a field so the onInit callback can reach the engine it belongs to.
     */
    private TextToSpeech textToSpeech;

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Recycling is grouped by view type, so convertView is either null or a view that was made
        // for the same type, and each cast below matches it.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            Log.d("searchCell", String.valueOf(position));
            ConstraintLayout searchViewItem = (ConstraintLayout) convertView;
            // All setup runs only when the view is first inflated; a recycled search cell keeps
            // its listeners and quote, so loadTodayQuote runs once per inflation.
            if (searchViewItem == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                searchViewItem = (ConstraintLayout) vi.inflate(R.layout.searchbar_cell, parent, false);
                textView = searchViewItem.findViewById(R.id.textview);
                LinearLayout textview_layout = searchViewItem.findViewById(R.id.textview_layout);
                searchField = searchViewItem.findViewById(R.id.searchFieldView);
                ImageButton topWordBtn = searchViewItem.findViewById(R.id.topWords);
                ImageButton cameraView = searchViewItem.findViewById(R.id.cameraBtn);
                ImageButton webView = searchViewItem.findViewById(R.id.misheelWeb);
                ImageButton sentenceView = searchViewItem.findViewById(R.id.misheelSentence);

                // The quote area takes 30% of the full screen height; for example, 2400 px gives
                // 2400 * 3 / 10 = 720 px.
                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textview_layout.getLayoutParams();
                params.height = height * 3 / 10;
                textview_layout.setLayoutParams(params);

                // Called only after textView is assigned, because the quote is animated into it.
                loadTodayQuote();

                // The field opens SearchWordActivity when tapped instead of taking input in this
                // list.
                searchField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), SearchWordActivity.class);
                        getContext().startActivity(intent);
                    }
                });

                // Each of the four buttons logs an analytics event with type "homeActivity" before
                // it starts its screen.
                topWordBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent rankingActivity = new Intent(getContext(), TodayTopWordsActivity.class);
                        FirebaseEvent firebaseEvent = new FirebaseEvent(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "homeActivity");
                        firebaseEvent.sendFirebaseEvent("Top_Words_button_click", bundle);
                        getContext().startActivity(rankingActivity);
                    }
                });

                cameraView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The camera and sentence buttons open the same activity and differ only
                        // by the boolean extra they set.
                        Intent mySentenceActivity = new Intent(getContext(), MisheelSentenceActivity.class);
                        mySentenceActivity.putExtra("isCameraButton", true);
                        FirebaseEvent firebaseEvent = new FirebaseEvent(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "homeActivity");
                        firebaseEvent.sendFirebaseEvent("Camera_button_click", bundle);
                        getContext().startActivity(mySentenceActivity);
                    }
                });

                webView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent myWebActivity = new Intent(getContext(), MisheelWebListActivity.class);
                        FirebaseEvent firebaseEvent = new FirebaseEvent(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "homeActivity");
                        firebaseEvent.sendFirebaseEvent("Web_button_click", bundle);
                        getContext().startActivity(myWebActivity);
                    }
                });

                sentenceView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent mySentenceActivity = new Intent(getContext(), MisheelSentenceActivity.class);
                        mySentenceActivity.putExtra("isEditButton", true);
                        FirebaseEvent firebaseEvent = new FirebaseEvent(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "homeActivity");
                        firebaseEvent.sendFirebaseEvent("Sentence_button_click", bundle);
                        getContext().startActivity(mySentenceActivity);
                    }
                });
            }
            return searchViewItem;
        } else if (viewType == 2) {
            Log.d("searchCell", String.valueOf(position));
            RelativeLayout bigBannerItem = (RelativeLayout) convertView;
            // The ad request is made once per inflated banner; a recycled banner keeps the ad it
            // already loaded.
            if(bigBannerItem == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                bigBannerItem = (RelativeLayout) vi.inflate(R.layout.folding_big_banner, parent, false);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                AdView mAdView = bigBannerItem.findViewById(R.id.bigAdsView);
                mAdView.loadAd(adRequest);

                // Every callback is empty, so the ad's outcome does not change the list.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            }
            return bigBannerItem;
        } else {
            Log.d("foldingCell", String.valueOf(position));
            final ViewHolder viewHolder;

            // Used only for the null check below; the row's content is chosen by position.
            Item item = getItem(position);
            // Create holder for this item
            FoldingCell cell = (FoldingCell) convertView;
            // A new cell looks its views up once and stores the holder as its tag, so later binds
            // read the holder instead of calling findViewById again.
            if (cell == null) {
                viewHolder = new ViewHolder();
                LayoutInflater vi = LayoutInflater.from(getContext());
                cell = (FoldingCell)vi.inflate(R.layout.cell, parent, false);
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

                cell.setTag(viewHolder);
            } else {
                // for existing cell set valid valid state(without animation)
                if (unfoldedIndexes.contains(position)) {
                    cell.unfold(true);
                } else {
                    if (position != 1) { //check today word first unfolded
                        cell.fold(true);
                    }
                }
                viewHolder =(ViewHolder)cell.getTag();
            }
            // A null item gets the cell back without any binding.
            if (null == item)
                return cell;

            // bind data from selected element to view through view holder
            BindViewHolder(position, viewHolder);

            // set custom btn handler for list item from that item
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToDefinition(position);
                }
            });

            viewHolder.setting.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With false, only preferences that have no value yet receive their defaults
                    // before the settings screen opens.
                    PreferenceManager.setDefaultValues(getContext(), R.xml.app_preferences, false);
                    Intent wordActivity = new Intent(context, wordOfTodayActivity.class);
                    context.startActivity(wordActivity);
                }
            });

            viewHolder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wordVoiceListen(position);
                }
            });

            viewHolder.voice_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wordVoiceListen(position);
                }
            });

            if (position == 1) {
                firstCell = cell;
            }

            // The font is loaded from assets again on each bind of a folding cell.
            Typeface noteworthy = Typeface.createFromAsset(context.getAssets(),"fonts/Noteworthy-Bold.ttf");
            viewHolder.definition1.setTypeface(noteworthy);
            viewHolder.definition2.setTypeface(noteworthy);
            return cell;
        }
    }

    // simple methods for register cell state changes
    public void registerToggle(int pos) {
        // Flips the recorded state of a position; for example, if 3 is stored it is removed, and
        // otherwise it is added.
        if (unfoldedIndexes.contains(pos))
            registerFold(pos);
        else
            registerUnfold(pos);
    }

    public void registerFold(int pos) {
        // pos is boxed to an Integer, so the matching stored position is removed; a position that
        // is not stored leaves the set unchanged.
        unfoldedIndexes.remove(pos);
    }

    public void registerUnfold(int pos) {
        unfoldedIndexes.add(pos);
    }

    public View.OnClickListener getDefaultRequestBtnClickListener() {
        return defaultRequestBtnClickListener;
    }

    public void setDefaultRequestBtnClickListener(View.OnClickListener defaultRequestBtnClickListener) {
        this.defaultRequestBtnClickListener = defaultRequestBtnClickListener;
    }

    /**
     * Every bind first resets the settings button, voice icon, colours, text sizes, pronunciation
     * lines and second definition. Recycled cells can come from any of positions 1 to 6, so a row
     * must not keep the look of its previous position.
     */
    private void BindViewHolder(int num, final ViewHolder viewHolder) {
        viewHolder.setting.setVisibility(View.GONE);
        viewHolder.mainText.setTextSize(25);
        viewHolder.mainTextUnfolded.setTextSize(28);
        viewHolder.pronText.setVisibility(View.VISIBLE);
        viewHolder.pronTextUnfolded.setVisibility(View.VISIBLE);
        viewHolder.definition2.setText("");
        viewHolder.korean2.setText("");
        viewHolder.mongolian2.setText("");
        viewHolder.voice.setImageResource(R.mipmap.voice_light_blue);
        setCellDecorationColor("folded", viewHolder, R.color.misheelLightBlue);
        setCellDecorationColor("unfolded", viewHolder, R.color.misheelLightBlue);
        setCellDecorationColor("moreButton", viewHolder, R.color.misheelLightBlue);
        if (num == 1) {
            viewHolder.title.setText("« ӨНӨӨДРИЙН ҮГ »");
            bindWord(todayWord, viewHolder);
            viewHolder.setting.setVisibility(View.VISIBLE);
        } else if (num == 2) {
            viewHolder.title.setText("Нэр үг");
            viewHolder.type.setText("명사\nНэр үг");

            // Regenerates the word only if it is still null; if it stays null, bindWord returns
            // and the cell keeps the text of its earlier bind.
            if(nounWord == null) {
                nounWord = new MorphingWordGenerator(context).wordGeneration("noun");
            }
            bindWord(nounWord, viewHolder);
        } else if (num == 3){
            viewHolder.title.setText("Үйл үг");
            viewHolder.type.setText("동사\nҮйл үг");
            if (verbWord == null) {
                verbWord = new MorphingWordGenerator(context).wordGeneration("verb");
            }
            bindWord(verbWord, viewHolder);
        } else if (num == 4){
            viewHolder.title.setText("Тэмдэг нэр");
            viewHolder.type.setText("형용사\nТэмдэг нэр");
            if (adjWord == null) {
                adjWord = new MorphingWordGenerator(context).wordGeneration("adjective");
            }
            bindWord(adjWord, viewHolder);
        } else if (num == 5) {
            viewHolder.title.setText("Хэлц үг");
            viewHolder.type.setText("관용구\nХэлц үг");
            // The idiom and proverb are generated on their first bind and then reused.
            if(idiom == null) {
                idiom = new MorphingWordGenerator(context).idiomGeneration();
            }
            bindIdiom(idiom, viewHolder);
        } else if (num == 6) {
            viewHolder.title.setText("Зүйр үг");
            viewHolder.type.setText("속담\nЗүйр үг");
            if(proverb == null) {
                proverb = new MorphingWordGenerator(context).proverbGeneration();
            }
            bindProverb(proverb, viewHolder);
        }
    }

    /**
     * A null word leaves the cell's word, pronunciation and first definition as bound before.
     */
    private void bindWord(Word word, final ViewHolder viewHolder) {
        if (word == null) {
            return;
        }
        viewHolder.mainText.setText(word.getWord());
        String spelling = word.getSpelling();
        String pron = "";
        // A spelling equal to the text "null" counts as no pronunciation; any other value is
        // bracketed, so "abc" becomes "[ abc ]".
        if(spelling.equals("null")){
            pron = "";
        } else{
            pron = "[ " + spelling + " ]";
        }
        viewHolder.pronText.setText(pron);

        viewHolder.mainTextUnfolded.setText(word.getWord());
        viewHolder.pronTextUnfolded.setText(pron);

        // At least one definition is required, since element 0 is always read.
        RealmList<Definition> definitions = word.getDefinitions();
        // Only the first two definitions are shown. With exactly one, the second slots stay blank
        // from the reset in BindViewHolder.
        if (definitions.size() > 1){
            viewHolder.definition1.setText(definitions.get(0).getDefinition());
            viewHolder.korean1.setText(definitions.get(0).getExamplekr());
            viewHolder.mongolian1.setText(definitions.get(0).getExamplemn());

            viewHolder.definition2.setText(definitions.get(1).getDefinition());
            viewHolder.korean2.setText(definitions.get(1).getExamplekr());
            viewHolder.mongolian2.setText(definitions.get(1).getExamplemn());
        } else{
            viewHolder.definition1.setText(definitions.get(0).getDefinition());
            viewHolder.korean1.setText(definitions.get(0).getExamplekr());
            viewHolder.mongolian1.setText(definitions.get(0).getExamplemn());
        }
    }

    /**
     * Idioms have no pronunciation line, so both pronunciation views are given empty text while
     * they stay visible.
     */
    private void bindIdiom(Idiom idiom, final ViewHolder viewHolder) {
        if (idiom == null) {
            return;
        }
        viewHolder.mainText.setText(idiom.getMainidiom());
        String pron = "";
        viewHolder.pronText.setText(pron);

        viewHolder.mainTextUnfolded.setText(idiom.getMainidiom());
        viewHolder.pronTextUnfolded.setText(pron);

        RealmList<Define> definitions = idiom.getDefinitions();
        if (definitions.size() > 1){
            viewHolder.definition1.setText(definitions.get(0).getDefinition());
            viewHolder.korean1.setText(definitions.get(0).getExamplekr());
            viewHolder.mongolian1.setText(definitions.get(0).getExamplemn());

            viewHolder.definition2.setText(definitions.get(1).getDefinition());
            viewHolder.korean2.setText(definitions.get(1).getExamplekr());
            viewHolder.mongolian2.setText(definitions.get(1).getExamplemn());
        } else{
            viewHolder.definition1.setText(definitions.get(0).getDefinition());
            viewHolder.korean1.setText(definitions.get(0).getExamplekr());
            viewHolder.mongolian1.setText(definitions.get(0).getExamplemn());
        }
    }

    /**
     * Proverbs use larger text and hide the pronunciation lines; the reset in BindViewHolder
     * restores both for other rows.
     */
    private void bindProverb(Proverb proverb, final ViewHolder viewHolder) {
        if (proverb == null) {
            return;
        }
        viewHolder.mainText.setText(proverb.getMainproverb());
        viewHolder.mainText.setTextSize(30);
        viewHolder.pronText.setVisibility(View.GONE);

        viewHolder.mainTextUnfolded.setText(proverb.getMainproverb());
        viewHolder.mainTextUnfolded.setTextSize(30);
        viewHolder.pronTextUnfolded.setVisibility(View.GONE);

        RealmList<Define> definitions = proverb.getDefinitions();
        if (definitions.size() > 1){
            viewHolder.definition1.setText(definitions.get(0).getDefinition());
            viewHolder.korean1.setText(definitions.get(0).getExamplekr());
            viewHolder.mongolian1.setText(definitions.get(0).getExamplemn());

            viewHolder.definition2.setText(definitions.get(1).getDefinition());
            viewHolder.korean2.setText(definitions.get(1).getExamplekr());
            viewHolder.mongolian2.setText(definitions.get(1).getExamplemn());
        } else{
            viewHolder.definition1.setText(definitions.get(0).getDefinition());
            viewHolder.korean1.setText(definitions.get(0).getExamplekr());
            viewHolder.mongolian1.setText(definitions.get(0).getExamplemn());
        }
    }

    /**
     * A type of "folded" recolours the left decoration and "moreButton" recolours the more button;
     * any other type recolours the unfolded container. Each background has to be a
     * StateListDrawable whose first child is a GradientDrawable, and only that first child is
     * recoloured.
     */
    private void setCellDecorationColor(String type, ViewHolder viewHolder, int color){
        StateListDrawable drawable = (StateListDrawable) viewHolder.unfoldedContainer.getBackground();
        if(type == "folded") {
            drawable = (StateListDrawable) viewHolder.leftDecoration.getBackground();
        } else if(type == "moreButton") {
            drawable = (StateListDrawable) viewHolder.moreButton.getBackground();
        }
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)drawable.getConstantState();
        Drawable[] drawableItems = dcs.getChildren();
        GradientDrawable gradientDrawableUnselected = (GradientDrawable) drawableItems[0];
        gradientDrawableUnselected.setColor(ContextCompat.getColor(context, color));
    }

    /**
     * Positions 5 and 6 open the proverb detail screen, with ISPROVERB telling idiom and proverb
     * apart, and return at once. Positions 2 to 4 select their word, and any other position falls
     * back to today's word.
     */
    public void moveToDefinition(int num){
        Word clickWord = todayWord;
        if (num == 2) {
            clickWord = nounWord;
        } else if (num == 3) {
            clickWord = verbWord;
        }else if (num == 4) {
            clickWord = adjWord;
        } else if (num == 5) { //idioms
            Intent idiomDetail = new Intent(context, ProverbDetailActivity.class);
            idiomDetail.putExtra("DICTIONARY_ID", idiom.getIdiomid());
            idiomDetail.putExtra("DICTIONARY_WORD", idiom.getMainidiom());
            idiomDetail.putExtra("ISPROVERB", false);
            context.startActivity(idiomDetail);
            return;
        } else if (num == 6) { //proverb
            Intent proverbDetail = new Intent(context, ProverbDetailActivity.class);
            proverbDetail.putExtra("DICTIONARY_ID", proverb.getProverbid());
            proverbDetail.putExtra("DICTIONARY_WORD", proverb.getMainproverb());
            proverbDetail.putExtra("ISPROVERB", true);
            context.startActivity(proverbDetail);
            return;
        }

        // Realm is initialised before getInstance so that it is ready when this runs.
        Realm.init(context);
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());

        // Built as an unmanaged object; its fields are copied into a managed record only when
        // there is no history entry yet.
        WordHistory history = new WordHistory();
        history.setWordId(clickWord.getWordid());
        history.setIndex("0");
        history.setWord(clickWord.getWord());
        // Requires the word to have at least one definition.
        history.setDefinition(clickWord.getDefinitions().first().getDefinition());
        history.setHistory(true);

        // The query runs before the transaction. A word that is already in history only gets its
        // date updated, so there is at most one history entry per wordId created here.
        RealmResults<WordHistory> existingWordHistory = realm.where(WordHistory.class)
                .equalTo("wordId", clickWord.getWordid())
                .equalTo("isHistory", true)
                .findAll();

        realm.beginTransaction();
        if (existingWordHistory.size() > 0) {
            WordHistory searchedWord = existingWordHistory.first();
            searchedWord.setDate(new Date());
        } else {
            WordHistory realmObject = realm.createObject(WordHistory.class);
            realmObject.setWord(history.getWord());
            realmObject.setDefinition(history.getDefinition());
            realmObject.setDate(history.getDate());
            realmObject.setHistory(history.getHistory());
            realmObject.setWordId(history.getWordId());
            realmObject.setIndex(history.getIndex());
        }
        realm.commitTransaction();

        // Extras carry the word's id, text, spelling, type, level and audio link to the dictionary
        // screen.
        Intent dictionaryIntent = new Intent(context, DictionaryActivity.class);
        dictionaryIntent.putExtra("DICTIONARY_ID", clickWord.getWordid());
        dictionaryIntent.putExtra("DICTIONARY_WORD", clickWord.getWord());
        dictionaryIntent.putExtra("DICTIONARY_PRON", clickWord.getSpelling());
        dictionaryIntent.putExtra("DICTIONARY_TYPE", clickWord.getWordtype());
        dictionaryIntent.putExtra("DICTIONARY_LEVEL", clickWord.getLevel());
        dictionaryIntent.putExtra("MP3_URL", clickWord.getLink());


        context.startActivity(dictionaryIntent);
    }

    public void loadTodayQuote() {
        // The cached quote lives under "today_quote" in the private "GlobalPreference" file, and
        // the success callback below overwrites it.
        SharedPreferences globalPreference = context.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE);
        String todayQuote = globalPreference.getString("today_quote", ""); //get it's data from globalPreference

        // With no cached quote, the built-in quote is shown first. With a cached quote and a
        // network, nothing is shown until the fetch completes, or the cached quote if it fails.
        if(todayQuote.trim().isEmpty() && textView != null) {
            ((Activity) context).runOnUiThread(() -> textView.animateText(mainQuote));
        }
        if(isOnline()) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();

            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                    .setTimestampsInSnapshotsEnabled(true)
                    .build();
            db.setFirestoreSettings(settings);

            // Each field of this document is expected to be a map with KRQuote, MNQuote and an
            // optional QuoteSpeaker.
            DocumentReference docRef = db.collection("Dictionary").document("quotes");

            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // Each entry is animated and then written to the cache, so the last entry
                    // iterated is the one left showing and cached. For example, with entries A and
                    // B, A is animated, then B, and B is cached.
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        Map quotesDoc = document.getData();
                        Iterator it = quotesDoc.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry)it.next();
                            Log.d("quoteKey", (String) pair.getKey());
                            Map quoteValue = (Map)pair.getValue();
                            Log.d("quoteValues", quoteValue.toString());
                            StringBuilder textBuilder = new StringBuilder("");

                            // A missing KRQuote or MNQuote appears as the text "null", because
                            // string concatenation turns null into "null".
                            String krQuote = quoteValue.get("KRQuote") + "\n";
                            String mnQuote = quoteValue.get("MNQuote") + "\n";
                            String quoteSpeaker = (String) quoteValue.get("QuoteSpeaker");
                            textBuilder.append(krQuote).append(mnQuote);
                            // The speaker is added only when it is not blank, wrapped as "~ name
                            // ~".
                            if (quoteSpeaker != null && !quoteSpeaker.trim().isEmpty()) {
                                textBuilder.append("~ " + quoteSpeaker + " ~");
                            }

                            String quoteValues = textBuilder.toString();
                            if(textView != null && !quoteValues.isEmpty()) {
                                ((Activity) context).runOnUiThread(() -> textView.animateText(quoteValues));
                            }
                            SharedPreferences globalPreference = context.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = globalPreference.edit();
                            editor.putString("today_quote", textBuilder.toString());
                            // commit writes synchronously, so the new quote is stored before the
                            // loop moves on.
                            editor.commit();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure path shows only a cached quote; with an empty cache, the
                    // built-in quote was already shown before the fetch.
                    if (textView != null && !todayQuote.trim().isEmpty()) {
                        ((Activity) context).runOnUiThread(() -> textView.animateText(todayQuote));
                    }
                }
            });
        } else if(textView != null) {
            // Offline, the cached quote is shown if there is one, and the built-in quote
            // otherwise.
            if (todayQuote.trim().isEmpty()) {
                ((Activity) context).runOnUiThread(() -> textView.animateText(mainQuote));
            } else {
                ((Activity) context).runOnUiThread(() -> textView.animateText(todayQuote));
            }
        }
    }

    /**
     * Runs getVoice off the main thread because it does network and file I/O. text must be set
     * before execute.
     */
    private class ConnectionVoice extends AsyncTask {
        /**
         * Empty until the caller sets it before execute.
         */
        String text = "";

        @Override
        protected Object doInBackground(Object[] objects) {
            getVoice(text);
            return null;
        }
    }

    /**
     * Words (1 to 4) play their recorded file, or are spoken from their text offline. The idiom and
     * proverb (5, 6) are spoken from their text. Other positions do nothing.
     */
    private void wordVoiceListen(final int num){
        String fileURL = null;
        String sentence = "";
        if (num == 1) {
            fileURL = todayWord.getLink();
            sentence = todayWord.getWord();
        } else if (num == 2) {
            fileURL = nounWord.getLink();
            sentence = nounWord.getWord();
        } else if (num == 3) {
            fileURL = verbWord.getLink();
            sentence = verbWord.getWord();
        } else if (num == 4) {
            fileURL = adjWord.getLink();
            sentence = adjWord.getWord();
        } else if (num == 5) { //idiom
            sentence = idiom.getMainidiom();
        } else if (num == 6) { //proverb
            sentence = proverb.getMainproverb();
        } else {
            return;
        }
        // Online, a recorded link is streamed through playAudio; without a link, as for the idiom
        // and proverb, the text goes to remote speech synthesis on a background task. Offline, the
        // device's own engine speaks the text in Korean.
        if (isOnline()) {
            try {
                FirebaseEvent firebaseEvent = new FirebaseEvent(context);
                if (fileURL != null) { //word voice
                    Log.d("playAudio", fileURL);
                    Bundle bundle = new Bundle();
                    bundle.putString("word", sentence);
                    firebaseEvent.sendFirebaseEvent("Word_pronunciation_click", bundle);
                    playAudio(fileURL);
                } else { // convert
                    Bundle bundle = new Bundle();
                    bundle.putString("text", sentence);
                    firebaseEvent.sendFirebaseEvent("Voice_listen_click", bundle);
                    ConnectionVoice connectionVoice = new ConnectionVoice();
                    connectionVoice.text = sentence;
                    connectionVoice.execute();
                }

            } catch (Exception e) {
                // Any failure while starting playback or the task is printed, and nothing is
                // played.
                e.printStackTrace();
            }
        } else {
            // A final copy is needed because sentence is reassigned above and the anonymous
            // listener can only capture effectively final locals.
            String finalSentence = sentence;
            // textToSpeech is read inside onInit, which runs after this constructor call has
            // returned and the field is assigned.
            textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onInit(int status) {
                    // The text is spoken only when the engine starts without an error.
                    if (status != TextToSpeech.ERROR) {
                        textToSpeech.setLanguage(Locale.KOREAN);
                        // QUEUE_FLUSH drops any speech still queued on this engine before speaking
                        // the new text.
                        textToSpeech.speak(finalSentence, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });
        }
    }

    /**
     * The player for recorded word links; it is released before each new one is created.
     */
    private MediaPlayer mediaPlayer;
    /**
     * A network that is connected or still connecting counts as online; no active network returns
     * false.
     */
    public boolean isOnline() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * The previous player is released first so taps do not stack players. prepareAsync() buffers
     * the stream off the calling thread and playback starts once it is prepared.
     */
    private void playAudio(String url) throws Exception{
        killMediaPlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.prepareAsync();

        // On completion, the player is stopped and reset; it is released only when the next
        // playAudio call goes through killMediaPlayer.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
            }
        });

    }
    /**
     * The reference is not cleared after release, but playAudio replaces it straight away.
     */
    private void killMediaPlayer() {
        if(mediaPlayer!=null) {
            try {
                mediaPlayer.release();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts speaker, speed and text as form parameters to the endpoint named by the
     * misheel.tts.url system property, or a built-in default. On HTTP 200 the returned audio is
     * saved to a file and played; on any other code the error body is printed. Any exception is
     * printed and swallowed.
     */
    public void getVoice(String sentence) {
        try {
            String speaker = "mijin";
            // The sentence is URL-encoded as UTF-8 so Korean text and spaces are valid in a form
            // body; a space becomes "+".
            String text = URLEncoder.encode(sentence, "UTF-8");
            String apiURL = System.getProperty("misheel.tts.url", "https://naveropenapi.apigw.ntruss.com/voice/v1/tts");
            URL url = new URL(apiURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("X-NCP-APIGW-API-KEY-ID", "YOUR_API_KEY_ID");
            con.setRequestProperty("X-NCP-APIGW-API-KEY", "YOUR_API_KEY");
            // post request
            String postParams = "speaker=" + speaker + "&speed=0&text=" + text;
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(postParams);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            BufferedReader br;
            if (responseCode == 200) { // 정상 호출
                InputStream is = con.getInputStream();
                int read = 0;
                byte[] bytes = new byte[1024];
                // createNewFile does nothing when the file already exists; FileOutputStream then
                // truncates it, so only the newest audio is kept.
                filePath = context.getFilesDir().getPath().toString() + "/voice.mp3";
                File f = new File(filePath);
                f.createNewFile();
                OutputStream outputStream = new FileOutputStream(f);
                // Copies the response in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((read =is.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                outputStream.close();
                // The previous speech player is released before a new one is made, so repeated
                // taps do not leave players open.
                if (mp != null) mp.release();
                mp = new MediaPlayer();
                try {
                    mp.setDataSource(filePath);
                    // prepare blocks until the file is ready, which holds up only the
                    // ConnectionVoice background thread.
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                is.close();
            } else {  // 오류 발생
                // The error body is read line by line and joined without line breaks before it is
                // printed.
                br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
                System.out.println(response.toString());
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Caches the views of one folding cell; it is stored as the cell's tag so a recycled cell can
     * reuse it.
     */
    private static class ViewHolder {
        RelativeLayout unfoldedContainer;

        ImageView leftDecoration;
        // for both states
        TextView title;
        ImageView voice;
        ImageView voice_content;
        TextView type;
        TextView moreButton; //go to definition
        TextView mainText;
        TextView pronText;
        /**
         * Made visible only for today's word; every bind hides it first.
         */
        ImageView setting;

        // for unfolded state
        TextView mainTextUnfolded;
        TextView pronTextUnfolded;
        TextView definition1;
        TextView definition2;
        TextView korean1;
        TextView korean2;
        TextView mongolian1;
        TextView mongolian2;
    }

    /**
     * Maps positions to view types: 0 gives 0 (search bar), 7 gives 2 (banner), and every other
     * position gives 1 (folding cell); for example, position 3 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        // 0 here can also be whatever you choose it to be.
        if(position == 0) return 0;
        // 1 here can also be whatever you choose it to be.
        if(position == 7) return 2;

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, 0, 1 and 2; every value getItemViewType returns has to be below this count.
        return 3;
    }
}
