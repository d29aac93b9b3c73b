/*
 * Implements a dictionary screen that combines a Realm-backed word search, a word-of-the-day card
 * and a no-result panel linking to online dictionaries. onCreateView opens a Realm, finds the
 * views, calls wordOfDayView and wires the listeners. Typing in the search bar swaps the card for
 * the result list, whose nested adapters bind Word or Definition rows. Tapping a row, or the card,
 * records or refreshes a WordHistory row inside a Realm transaction and then opens
 * DictionaryActivity. wordOfDayView keeps a map from date keys to word ids as JSON in the default
 * SharedPreferences, schedules reminder alarms for new dates and shows today's word; the realm
 * opened in onCreateView is closed in onDestroyView.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import co.moonmonkeylabs.realmsearchview.RealmSearchAdapter;
import co.moonmonkeylabs.realmsearchview.RealmSearchView;
import co.moonmonkeylabs.realmsearchview.RealmSearchViewHolder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.googleTranslate.GoogleTranslateActivity;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.wordOfToday.MorphingWordGenerator;
import com.obvavan.admin.misheeldicandroid.wordOfToday.wordOfTodayActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners in onCreateView, the two inner adapters and wordOfDayView all read and write the
 * fields below, so each field's value depends on which of them ran last.
 */
public class GameFragment extends Fragment {
    /**
     * Opened in each onCreateView and closed in onDestroyView; the adapters, the history writes
     * and the lookup of today's word all go through this one instance.
     */
    private Realm realm;
    private RealmSearchView realmSearchView;
    private BlogRecyclerViewAdapter adapter;
    private BlogRecyclerDefViewAdapter adapterDef;
    private Boolean isKorean = false;
    private Button krmnButton;
    private Button krkrButton;
    private MediaPlayer mediaPlayer;
    private AdView mAdView;
    private LinearLayout  noResultView;
    private LinearLayout  todayWordView;
    /**
     * The word shown on the card, set by wordOfDayView and by the back and next buttons; the
     * speaker button and moveToDefnition read it.
     */
    private Word currentWordOfToday;
    private TextView wordTextView;
    private TextView pronunTextView;
    private TextView defTextView;
    private TextView noResultInfo;
    /**
     * Replaced on each offline speaker tap and shut down in onDestroyView, so at most one engine
     * is kept by the fragment.
     */
    private TextToSpeech convertToSpeech;
    /**
     * Read from the "GlobalPreference" file; when true, no ad request is made and mAdView is left
     * unset.
     */
    private boolean couponPurchased = false;
    /**
     * Default SharedPreferences, assigned only inside loadStateFromPrefs; holds the date-to-word
     * map and the reminder settings, not the "GlobalPreference" flags.
     */
    private SharedPreferences prefs;

    /**
     * Words browsed on the card: index 0 is today's stored word and later entries are appended by
     * the next button; wordOfDayView replaces the list.
     */
    private List<Word> todaysWords;
    /**
     * Position of the shown word in todaysWords; the buttons keep it between 0 and 4.
     */
    private int currentWordIndex;
    private Integer defIndex = 100;
    /**
     * Latest search bar text, captured in afterTextChanged and appended to the query of both
     * online dictionary buttons.
     */
    private String searchingWord = "";
    private ImageButton backButton;
    private ImageButton nextButton;
    private ImageButton tts;

    /**
     * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu, which fills the toolbar
     * from menu_main.
     */
    public GameFragment() {


        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);

        // Realm.init must run before getInstance; the configuration comes from RealmUtility, so
        // every Realm use in this class shares it.
        Realm.init(getActivity());
        realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        realmSearchView = rootView.findViewById(R.id.search_view);
        todayWordView = rootView.findViewById(R.id.todayWordLayoutView);
        noResultView = rootView.findViewById(R.id.noResultView);

        // Both buttons and the info text live inside noResultView, so they are found through it
        // rather than the root view.
        krmnButton = noResultView.findViewById(R.id.krmnButton);
        krkrButton = noResultView.findViewById(R.id.krkrButton);

        noResultInfo = noResultView.findViewById(R.id.noResultInfo);
        wordTextView = todayWordView.findViewById(R.id.wordTextView);
        pronunTextView = todayWordView.findViewById(R.id.pronunTextView);
        defTextView = todayWordView.findViewById(R.id.defTextView);
        backButton = todayWordView.findViewById(R.id.backButton);
        nextButton = todayWordView.findViewById(R.id.nextButton);
        tts = todayWordView.findViewById(R.id.tts);

        // Reads the "GlobalPreference" file, a different store from the default preferences that
        // wordOfDayView uses.
        SharedPreferences prefs = getActivity().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE);
        couponPurchased = prefs.getBoolean("couponPurchased", false) ;

        // Runs before the listeners are attached, because the back, next, speaker and card
        // handlers rely on the todaysWords, currentWordIndex and currentWordOfToday it sets up.
        wordOfDayView();

        // The ad view is only looked up and loaded when no coupon is recorded.
        if (!couponPurchased) {
            mAdView = (AdView)  rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }

        // Steps back one entry in todaysWords without removing anything, so a later next tap shows
        // the same words again; at index 0 a tap does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentWordIndex > 0) {
                    currentWordIndex--;
                    currentWordOfToday = todaysWords.get(currentWordIndex);
                    String pro = currentWordOfToday.getSpelling();
                    // A spelling stored as the text "null" is shown as a dash, giving "/ - /" on
                    // the card.
                    if (pro.equals("null")) {
                        pro = "-";
                    }

                    wordTextView.setText(currentWordOfToday.getWord());
                    pronunTextView.setText("/ " + pro + " /");

                    // A definition with index 0 restarts the text and the others are appended
                    // after ", "; for definitions "a" (index 0) and "b" (index 1) the result is
                    // "a, b".
                    String definitionText = "";
                    for (Definition definition : currentWordOfToday.getDefinitions()) {
                        if (definition.getIndex() == 0) {
                            definitionText = definition.getDefinition();
                        } else {
                            definitionText = definitionText + ", " + definition.getDefinition();
                        }
                    }
                    // Each comma-separated piece is kept unless its trimmed form is already
                    // listed; for "a, b, a" the pieces "a" and " b" are kept and " a" is dropped,
                    // since "a" is present.
                    String[] items = definitionText.split(",");
                    List<String> deffList = new ArrayList<>();
                    for (String word : items) {
                        if (!deffList.contains(word.trim())) {
                            deffList.add(word);
                        }
                    }
                    // Kept pieces keep their leading spaces, and the join puts ", " between them.
                    definitionText = TextUtils.join(", ", deffList);
                    defTextView.setText(definitionText);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is capped at 4, giving at most five words. A word already stored at
                // the new index is shown again; past the end of the list, a freshly generated word
                // is appended.
                if (currentWordIndex < 4) {
                    currentWordIndex++;
                    if (todaysWords.size() > currentWordIndex) {
                        currentWordOfToday = todaysWords.get(currentWordIndex);
                    } else {
                        // A generated word is appended, so stepping back and then forward returns
                        // to it instead of generating another one.
                        currentWordOfToday = new MorphingWordGenerator(getContext()).wordGeneration("");
                        todaysWords.add(currentWordOfToday);
                    }
                    String pro = currentWordOfToday.getSpelling();
                    if (pro.equals("null")) {
                        pro = "-";
                    }

                    wordTextView.setText(currentWordOfToday.getWord());
                    pronunTextView.setText("/ " + pro + " /");
                    // Builds the definition text with the same join and duplicate filtering as the
                    // back button handler.
                    String definitionText = "";
                    for (Definition definition : currentWordOfToday.getDefinitions()) {
                        if (definition.getIndex() == 0) {
                            definitionText = definition.getDefinition();
                        } else {
                            definitionText = definitionText + ", " + definition.getDefinition();
                        }
                    }
                    String[] items = definitionText.split(",");
                    List<String> deffList = new ArrayList<>();
                    for (String word : items) {
                        if ( !deffList.contains(word.trim())) {
                            deffList.add(word);
                        }
                    }
                    definitionText = TextUtils.join(", ", deffList);
                    defTextView.setText(definitionText);
                }
            }
        });

        tts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, the word is spoken by the device engine in Korean. A new
                // TextToSpeech is made on each click, after the previous one is shut down, and
                // speech starts only after init reports a status other than ERROR.
                if(!isOnline()) {
                    // Captured before the engine is created because onInit runs later, after the
                    // engine finishes initialising.
                    final String convertTextToSpeech = currentWordOfToday.getWord();
                    if (convertToSpeech != null) {
                        convertToSpeech.shutdown();
                    }
                    convertToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onInit(int status) {
                            if (status != TextToSpeech.ERROR) {
                                // The language is set before speaking; QUEUE_FLUSH drops anything
                                // still queued on this engine.
                                convertToSpeech.setLanguage(Locale.KOREAN);
                                convertToSpeech.speak(convertTextToSpeech, TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    });
                } else {
                    // Online, the word's audio link is streamed through playAudio; a null link
                    // plays nothing, and any exception from setting up the player is printed and
                    // ignored.
                    try {
                        if (currentWordOfToday.getLink() !=null) {
                            Log.d("playAudio", currentWordOfToday.getLink());
                            playAudio(currentWordOfToday.getLink());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The word, definition and pronunciation texts each open the full entry for the card's
        // current word.
        wordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDefnition();
            }
        });
        defTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDefnition();
            }
        });
        pronunTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDefnition();
            }
        });


        // The settings button on the card opens the word-of-the-day settings screen through
        // wordTodaySetting.
        ImageButton wordToday = todayWordView.findViewById(R.id.settingButton);
        wordToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordTodaySetting();
            }
        });
        // The adapter searches the "word" column of Word; with setUseContains(false) the library
        // matches words that begin with the typed text rather than ones containing it.
        adapter = new BlogRecyclerViewAdapter(getActivity(), realm, "word");
        adapter.setUseContains(false);

        adapter.setBasePredicate("Мишээл Толь");
        realmSearchView.setAdapter(adapter);

        setHasOptionsMenu(true);

        // The bar calls beforeTextChanged, then onTextChanged, then afterTextChanged for each
        // edit, so the panel toggles below run in that order.
        realmSearchView.addSearchBarTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The no-result panel is shown before every edit. Binding any result row hides it
                // again (in both adapters' onBindRealmViewHolder), so it stays up only when nothing
                // is bound.
                noResultView.setVisibility(View.VISIBLE);
                Log.d("beforeTextChanged", "VISIBLE");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty bar brings the card back and hides the panel set just before; any other
                // text hides the card and leaves the panel to the adapter binds.
                if(s.length() == 0) {
                    todayWordView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    todayWordView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the bar itself rather than the Editable passed in; the stored text is what
                // the dictionary buttons search for.
                searchingWord = realmSearchView.getSearchBarText().toString();
            }
        });

        // The panel's message and button labels are set in code, not in the layout.
        noResultInfo.setText("Илэрц олдсонгүй! \nТа дараах онлайн толиудаас хайж үзээрэй!");
        krmnButton.setText("\"Naver Солонгос-Монгол Толь\"-оос хайх");
        krkrButton.setText("\"Naver Солонгос-Солонгос Толь\"-оос хайх");

        // Logs a click event carrying the searched text when a context exists, then opens
        // GoogleTranslateActivity with the query URL and a title; the activity starts even when no
        // event was sent.
        krmnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = getContext();
                if (context !=null) {
                    FirebaseEvent event = new FirebaseEvent(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("word", searchingWord);
                    event.sendFirebaseEvent("NaverMN_button_click", bundle);
                }

                Intent intent = new Intent(getActivity(), GoogleTranslateActivity.class);
                intent.putExtra("URL_STRING","http://mndic.naver.com/#/search?query=" + searchingWord);
                intent.putExtra("TITLE","Naver Солонгос-Монгол Толь");

                startActivity(intent);
            }
        });

        // Same flow as the first button, with its own event name, query URL and title.
        krkrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Context context = getContext();
                if (context !=null) {
                    FirebaseEvent event = new FirebaseEvent(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("word", searchingWord);
                    event.sendFirebaseEvent("NaverKR_button_click", bundle);
                }

                Intent intent = new Intent(getActivity(), GoogleTranslateActivity.class);
                intent.putExtra("URL_STRING","http://krdic.naver.com/search.nhn?query=" + searchingWord);
                intent.putExtra("TITLE","Naver Солонгос-Солонгос Толь");

                startActivity(intent);
            }
        });

        // Hidden at start; the first edit of the search bar is what shows it.
        noResultView.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Inner class so its binds can reach noResultView and the fragment's realm; rows are Word
     * objects from the search results.
     */
    public class BlogRecyclerViewAdapter extends RealmSearchAdapter<Word, BlogRecyclerViewAdapter.ViewHolder> {
        public BlogRecyclerViewAdapter(Context context, Realm realm, String filterColumnName) {
            super(context, realm, filterColumnName);
        }

        @Override
        public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(new WordItemView(viewGroup.getContext()));
        }

        @Override
        public void onBindRealmViewHolder(final ViewHolder viewHolder, int i) {
            // Hiding the panel here is what undoes the VISIBLE set in beforeTextChanged once any
            // row is bound.
            noResultView.setVisibility(View.GONE);
            final Word blog = realmResults.get(i);
            viewHolder.wordItemView.bind(blog, "");
            viewHolder.wordItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Built as a plain object, then its values are copied onto a Realm-created
                    // object, since only objects from createObject are stored by the transaction.
                    WordHistory wordHistory = new WordHistory();
                    wordHistory.setWordId(blog.getWordid());
                    wordHistory.setIndex("0");
                    wordHistory.setWord(blog.getWord());
                    // The history text uses the word's first definition, and the index is always
                    // "0" for this path.
                    wordHistory.setDefinition(blog.getDefinitions().first().getDefinition());
                    wordHistory.setHistory(true);

                    // Looks for an earlier history row for this word id; one is found after the
                    // first tap, so later taps refresh its date instead of adding a row.
                    RealmResults<WordHistory> checker = GameFragment.this.realm.where(WordHistory.class)
                            .equalTo("wordId", blog.getWordid())
                            .equalTo("isHistory", true)
                            .findAll();
                    // Realm writes require an open transaction; it is committed before
                    // DictionaryActivity starts, so the new or updated row is already stored when
                    // that screen opens.
                    GameFragment.this.realm.beginTransaction();
                    if (checker.size() > 0) {
                        checker.first().setDate(new Date());
                        // do update
                    }
                    else {
                        WordHistory newHis = GameFragment.this.realm.createObject(WordHistory.class);
                        newHis.setWord(wordHistory.getWord());
                        newHis.setDefinition(wordHistory.getDefinition());
                        newHis.setDate(wordHistory.getDate());
                        newHis.setHistory(wordHistory.getHistory());
                        newHis.setWordId(wordHistory.getWordId());
                        newHis.setIndex(wordHistory.getIndex());
                    }
                    GameFragment.this.realm.commitTransaction();
                    // DictionaryActivity receives the word's id, text, pronunciation, type, level
                    // and audio link as extras.
                    Intent intent = new Intent(getActivity(), DictionaryActivity.class);
                    intent.putExtra("DICTIONARY_ID", blog.getWordid());
                    intent.putExtra("DICTIONARY_WORD", blog.getWord());
                    intent.putExtra("DICTIONARY_PRON", blog.getSpelling());
                    intent.putExtra("DICTIONARY_TYPE", blog.getWordtype());
                    intent.putExtra("DICTIONARY_LEVEL", blog.getLevel());
                    intent.putExtra("MP3_URL", blog.getLink());

                    startActivity(intent);


                }
            });
        }

        @Override
        public ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup) {
            // inflater is supplied by the library's base adapter; the footer shows footer_view
            // with its own text view.
            View v = inflater.inflate(R.layout.footer_view, viewGroup, false);
            return new ViewHolder((FrameLayout) v, v.findViewById(R.id.footer_text_view));
        }

        @Override
        public void onBindFooterViewHolder(ViewHolder viewHolder, int index) {
            super.onBindFooterViewHolder(viewHolder, index);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        /**
         * Two constructors: the footer holder, whose wordItemView stays null, and the row holder,
         * which keeps the WordItemView that onBindRealmViewHolder fills.
         */
        public class ViewHolder extends RealmSearchViewHolder {
            private WordItemView wordItemView;

            public ViewHolder(FrameLayout container, TextView footerTextView) {
                super(container, footerTextView);
            }

            public ViewHolder(WordItemView wordItemView) {
                super(wordItemView);
                this.wordItemView = wordItemView;
            }
        }
    }


    /**
     * Rows are Definition objects; tapping one records history against its parent word and opens
     * that word at the tapped definition.
     */
    public class BlogRecyclerDefViewAdapter extends RealmSearchAdapter<Definition, BlogRecyclerDefViewAdapter.ViewHolder> {
        public BlogRecyclerDefViewAdapter(Context context, Realm realm, String filterColumnName) {
            super(context, realm, filterColumnName);
        }

        @Override
        public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(new WordItemView(viewGroup.getContext()));
        }

        @Override
        public void onBindRealmViewHolder(final ViewHolder viewHolder, int i) {
            final Definition blog = realmResults.get(i);
            viewHolder.wordItemView.bind(blog, "");
            noResultView.setVisibility(View.GONE);
            viewHolder.wordItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    WordHistory wordHistory = new WordHistory();
                    wordHistory.setWordId(blog.getMainWord().getWordid());
                    wordHistory.setIndex(String.valueOf(blog.getIndex()));
                    // Here the history's word holds the definition text found by its index in the
                    // parent's list, and its definition holds the parent word, the reverse of the
                    // Word adapter.
                    wordHistory.setWord(blog.getMainWord().getDefinitions().get(blog.getIndex()).getDefinition());
                    wordHistory.setDefinition(blog.getMainWord().getWord());
                    wordHistory.setHistory(true);

                    // Also matches on the definition field holding the parent word, which is how
                    // this path stores it, so rows recorded by the Word adapter are not refreshed
                    // here.
                    RealmResults<WordHistory> checker = GameFragment.this.realm.where(WordHistory.class)
                            .equalTo("wordId", blog.getMainWord().getWordid())
                            .equalTo("definition", blog.getMainWord().getWord())
                            .equalTo("isHistory", true)
                            .findAll();
                    GameFragment.this.realm.beginTransaction();
                    if (checker.size() > 0) {
                        checker.first().setDate(new Date());
                        // do update
                    }
                    else {
                        WordHistory newHis = GameFragment.this.realm.createObject(WordHistory.class);
                        newHis.setWord(wordHistory.getWord());
                        newHis.setDefinition(wordHistory.getDefinition());
                        newHis.setDate(wordHistory.getDate());
                        newHis.setHistory(wordHistory.getHistory());
                        newHis.setWordId(wordHistory.getWordId());
                        newHis.setIndex(wordHistory.getIndex());
                    }
                    GameFragment.this.realm.commitTransaction();
                    Intent intent = new Intent(getActivity(), DictionaryActivity.class);
                    intent.putExtra("DICTIONARY_ID", blog.getMainWord().getWordid());
                    intent.putExtra("DICTIONARY_WORD", blog.getMainWord().getWord());
                    intent.putExtra("DICTIONARY_PRON", blog.getMainWord().getSpelling());
                    intent.putExtra("DICTIONARY_TYPE", blog.getMainWord().getWordtype());
                    intent.putExtra("DICTIONARY_LEVEL", blog.getMainWord().getLevel());
                    intent.putExtra("MP3_URL", blog.getMainWord().getLink());
                    // Unlike the Word adapter, the tapped definition's index is passed so
                    // DictionaryActivity can select it.
                    intent.putExtra("DEFINITION_INDEX", blog.getIndex());

                    startActivity(intent);
                }
            });
        }

        @Override
        public ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup) {
            View v = inflater.inflate(R.layout.footer_view, viewGroup, false);
            return new ViewHolder((FrameLayout) v, v.findViewById(R.id.footer_text_view));
        }

        @Override
        public void onBindFooterViewHolder(ViewHolder viewHolder, int index) {
            super.onBindFooterViewHolder(viewHolder, index);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        public class ViewHolder extends RealmSearchViewHolder {
            private WordItemView wordItemView;

            public ViewHolder(FrameLayout container, TextView footerTextView) {
                super(container, footerTextView);
            }

            public ViewHolder(WordItemView wordItemView) {
                super(wordItemView);
                this.wordItemView = wordItemView;
            }
        }
    }

    /**
     * Records or refreshes a history row for the card's word and opens DictionaryActivity, the
     * same way the Word adapter does; nothing happens when no word is set.
     */
    public void moveToDefnition() {
        if (currentWordOfToday != null) {
            WordHistory wordHistory = new WordHistory();
            wordHistory.setWordId(currentWordOfToday.getWordid());
            wordHistory.setIndex("0");
            wordHistory.setWord(currentWordOfToday.getWord());
            wordHistory.setDefinition(currentWordOfToday.getDefinitions().first().getDefinition());
            wordHistory.setHistory(true);

            RealmResults<WordHistory> checker = realm.where(WordHistory.class)
                    .equalTo("wordId", currentWordOfToday.getWordid())
                    .equalTo("isHistory", true)
                    .findAll();
            realm.beginTransaction();

            if (checker.size() > 0) {
                checker.first().setDate(new Date());
                // do update
            }
            else {
                WordHistory newHis = realm.createObject(WordHistory.class);
                newHis.setWord(wordHistory.getWord());
                newHis.setDefinition(wordHistory.getDefinition());
                newHis.setDate(wordHistory.getDate());
                newHis.setHistory(wordHistory.getHistory());
                newHis.setWordId(wordHistory.getWordId());
                newHis.setIndex(wordHistory.getIndex());
            }
            realm.commitTransaction();

            Intent intent = new Intent(getActivity(), DictionaryActivity.class);
            intent.putExtra("DICTIONARY_ID", currentWordOfToday.getWordid());
            intent.putExtra("DICTIONARY_WORD", currentWordOfToday.getWord());
            intent.putExtra("DICTIONARY_PRON", currentWordOfToday.getSpelling());
            intent.putExtra("DICTIONARY_TYPE", currentWordOfToday.getWordtype());
            intent.putExtra("DICTIONARY_LEVEL", currentWordOfToday.getLevel());
            intent.putExtra("MP3_URL", currentWordOfToday.getLink());
            startActivity(intent);
        }
    }

    /**
     * Resets the card's list and index, makes sure each of the next seven dates has a word id,
     * saves the map, then shows today's word. Called from onCreateView and from onResume when the
     * update flag is set.
     */
    public void wordOfDayView() {
        Log.d("onResume","works");
        String pro;
        String definitionText;
        todaysWords = new ArrayList<>();
        currentWordIndex = 0;
        // Maps date key to word id; a LinkedHashMap keeps the stored JSON order, oldest first,
        // which the trimming step below relies on.
        LinkedHashMap<String, String > IdKeeper = loadStateFromPrefs();
        // This reads the prefs field, which only loadStateFromPrefs assigns (the local in
        // onCreateView shadows it), so the call on the line above must come first or this throws.
        int timeInOneDay = prefs.getInt("pref_pref4", 720);
        // Reminder switch, on by default; it decides whether the alarm for a new date is set or
        // cancelled.
        Boolean isReminder = prefs.getBoolean("pref_pref1", true);
        // The preference is minutes since midnight; the default 720 gives 12:00, and 545 would
        // give 9:05.
        int hours = timeInOneDay / 60; //since both are ints, you get an int
        int minutes = timeInOneDay % 60;
        // Seven passes: today and the six days after it.
        for (int i = 0; i < 7; i++) {
            // Each pass starts from now at the reminder time and then adds i days; Calendar.add
            // carries over month and year ends.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            int nYear = calendar.get(Calendar.YEAR);
            int nMonth = calendar.get(Calendar.MONTH);
            int nDate = calendar.get(Calendar.DATE);
            Log.d("calendar", String.valueOf(nYear) + "." + String.valueOf(nMonth)
                    + "." + String.valueOf(nDate));
            // The sum of year, zero-based month and date serves as the PendingIntent request code
            // and as the "dayID" extra.
            int dayID = nYear + nMonth + nDate;
            // The key is year, zero-based month and date run together with no separators. The
            // lookup key built after the loop must be formed the same way, or today's word is not
            // found.
            String key = String.valueOf(nYear) + String.valueOf(nMonth) + String.valueOf(nDate);
            Log.d("day" + String.valueOf(i), key);

            // A missing key means no word was picked for that date yet; dates already in the map
            // keep their word and no alarm is touched for them.
            String keyedID = IdKeeper.get(key);
            if (keyedID == null) {
                Log.d("onDestroy","success");
                MorphingWordGenerator morphMachine = new MorphingWordGenerator(getContext());
                Word globalWordOfTheDay = morphMachine.wordGeneration("");

                // The size checked is the map reloaded from prefs, which stays the same during the
                // loop; above six entries, the first key of IdKeeper, the earliest inserted, is
                // removed before the new date is added.
                if (loadStateFromPrefs().size() > 6) {
                    IdKeeper.remove(IdKeeper.keySet().toArray()[0]);
                }
                IdKeeper.put(key, globalWordOfTheDay.getWordid());


                // The alarm fires a broadcast with the notification action and default category,
                // carrying the day and word ids.
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intentAlarm = new Intent("android.media.action.DISPLAY_NOTIFICATION");
                intentAlarm.addCategory("android.intent.category.DEFAULT");
                intentAlarm.putExtra("dayID", dayID);
                intentAlarm.putExtra("wordID", globalWordOfTheDay.getWordid());
                // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same request code and
                // replaces its extras, so re-running for a date updates its alarm.
                PendingIntent broadcast = PendingIntent.getBroadcast(getContext(), dayID, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                if (isReminder) {
                    // From API 19 set() may be deferred by the system, so setExact is used there
                    // to fire at the chosen minute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
                    }
                } else {
                    Log.d("canceled", "push");
                    // Cancelling needs a PendingIntent matching the scheduled one, which is why it
                    // is built the same way in both branches.
                    alarmManager.cancel(broadcast);
                }
            }
        }
        // The map is saved once after the loop; if building the JSON fails, the error is printed
        // and the map is not saved.
        try {
            storeStateToPrefs(IdKeeper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("stored ids", loadStateFromPrefs().toString());

        // Today's key is built like the loop's keys with no day offset, so it matches the entry
        // written on pass 0.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDate = calendar.get(Calendar.DATE);
        String key = String.valueOf(nYear) + String.valueOf(nMonth) + String.valueOf(nDate);

        // The stored id selects the Word row; it becomes entry 0 of todaysWords so the back button
        // stops there.
        currentWordOfToday = realm.where(Word.class)
                .equalTo("wordId", IdKeeper.get(key))
                .findFirst();
        todaysWords.add(currentWordOfToday);

        wordTextView.setText(currentWordOfToday.getWord());
        pro = currentWordOfToday.getSpelling();
        if (pro.equals("null")) {
            pro = "-";
        }
        pronunTextView.setText("/ " + pro + " /");
        // Joins and deduplicates the definitions the same way as the back and next handlers.
        definitionText = "";
        for (Definition definition : currentWordOfToday.getDefinitions()) {
            if (definition.getIndex() == 0) {
                definitionText = definition.getDefinition();
            } else {
                definitionText = definitionText + ", " + definition.getDefinition();
            }
        }

        String[] items = definitionText.split(",");
        List<String> deffList = new ArrayList<>();
        for (String word : items) {
            if ( !deffList.contains(word.trim())) {
                deffList.add(word);
            }
        }
        definitionText = TextUtils.join(", ", deffList);
        defTextView.setText(definitionText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "wordOfDayUpdated" flag in "GlobalPreference" decides whether the card is rebuilt on
        // resume.
        Boolean newUpdate = this.getActivity().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getBoolean("wordOfDayUpdated", false);

        if (newUpdate) {
            wordOfDayView();
            SharedPreferences.Editor editor = this.getActivity().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).edit();
            editor.putBoolean("wordOfDayUpdated", false);
            // commit writes synchronously, so the cleared flag is stored before the next onResume
            // reads it and the rebuild runs once per update.
            editor.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the search view's visibility each time the fragment starts, in case a coupon
        // was bought meanwhile.
        purchaseButtonTextChange();
    }

    /**
     * The realm and the speech engine belong to the view; onCreateView opens a new realm, and a
     * tap on the speaker makes a new engine.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (convertToSpeech != null) {
            convertToSpeech.shutdown();
        }
        realm.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only runs once the view exists, because purchaseButtonTextChange touches
        // realmSearchView, which is set in onCreateView.
        if(isVisibleToUser && getView() != null) {
            purchaseButtonTextChange();
        }
    }


    /**
     * When the coupon flag in "GlobalPreference" is true the search view is made visible;
     * otherwise its visibility is left as it was.
     */
    public void purchaseButtonTextChange() {
        Boolean couponPurchased = getActivity().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getBoolean("couponPurchased", false);
        if (couponPurchased) {
            NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();
            realmSearchView.setVisibility(View.VISIBLE);
        }
    }


    public void wordTodaySetting() {
        // With readAgain false, defaults from app_preferences are written only if this has not
        // been done before, so user changes are kept.
        PreferenceManager.setDefaultValues(getContext(), R.xml.app_preferences, false);

        startActivity(new Intent(getActivity(), wordOfTodayActivity.class));
    }

    /**
     * Parses the stored JSON array of objects into a map from each "id" to its "name"; a missing
     * or empty value gives an empty map, and on malformed JSON the entries read before the error
     * are kept. It also assigns the prefs field.
     */
    private LinkedHashMap<String, String> loadStateFromPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        LinkedHashMap<String, String> IdArray = new LinkedHashMap<>();

        String selectedValues = prefs.getString("selectedIds", "");
        if (!TextUtils.isEmpty(selectedValues)) {
            try {
                JSONArray jsonArray = new JSONArray(selectedValues);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    IdArray.put(jsonObject.getString("id"), jsonObject.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return IdArray;
    }

    /**
     * Writes the entries in map order as objects with "id" and "name", so the oldest-first order
     * survives a reload; commit is synchronous, so the reload right after saving sees the new map.
     */
    private void storeStateToPrefs(LinkedHashMap<String, String> IdSet) throws JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String > entry : IdSet.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", entry.getKey());
            jsonObject.put("name", entry.getValue());
            jsonArray.put(jsonObject);
        }
        editor.putString("selectedIds", jsonArray.toString());
        editor.commit();
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return  cm.getActiveNetworkInfo() != null &&cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Any previous player is released first, so only one MediaPlayer holds resources. The stream
     * is prepared in the background, and playing starts once it is ready.
     */
    private void playAudio(String url) throws Exception {
        killMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // Preparing asynchronously keeps the UI thread free; onPrepared starts playback.
        mediaPlayer.prepareAsync();
    }
    /**
     * Release errors are printed and ignored; playAudio assigns a new player right after this
     * call.
     */
    private void killMediaPlayer() {
        if(mediaPlayer!=null) {
            try {
                mediaPlayer.release();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
