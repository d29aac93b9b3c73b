/*
 * Shows one dictionary word, built from its launch extras and its Realm Word row. onCreate first
 * reads the extras and sets up the header. It then finds the Word by wordId, creates one empty
 * ReferenceItem per definition and binds the items to DefListAdapter. Only after that does
 * loadReferences ask Firestore about each definition and append the examples as each answer
 * arrives. The save star reads and writes WordHistory rows through the same Realm instance. The
 * voice button uses a single MediaPlayer that each play replaces. Tapping a detail that links to
 * another word opens a new copy of this screen for that word.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obvavan.admin.misheeldicandroid.DefListAdapter;
import com.obvavan.admin.misheeldicandroid.ExampleCallback;
import com.obvavan.admin.misheeldicandroid.FirestoreHelper;
import com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords.CategoryWordListActivity;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Reference;
import com.obvavan.admin.misheeldicandroid.model.ReferenceItem;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.model.WordDetail;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

/**
 * The word screen: word, pronunciation, type and level from the DICTIONARY_* extras, the MP3_URL
 * voice, and one expandable group per definition whose children are the examples and details read
 * from Firestore. The star saves or unsaves the word (a WordHistory row with isHistory false).
 */
public class DictionaryActivity extends AppCompatActivity {
    /**
     * Opened in onCreate with RealmUtility's default config; the word lookup, savedRows and
     * toggleSaved all use this one instance.
     */
    private Realm realm;
    private String dictionaryId;
    private String dictionaryWord;
    private String audioURL;
    /**
     * Null when there is no id or no matching Realm row; in that case there are no groups, the
     * star is hidden and toggleSaved returns at once.
     */
    private Word word;
    /**
     * Holds one item per definition, in the Word's order, so a position in this list is the group
     * position in the list view and the index that DEFINITION_INDEX names.
     */
    private ArrayList<ReferenceItem> referenceItems = new ArrayList<>();
    private DefListAdapter adapter;
    private ExpandableListView definitionListView;
    private ImageButton saveButton;
    /**
     * At most one player is live: playAudio releases the previous one before creating a new one,
     * and onDestroy releases the last.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        Toolbar toolbar = findViewById(R.id.dictionaryToolbar);
        toolbar.setNavigationIcon(R.mipmap.previous);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = findViewById(R.id.dictionaryToolbarTitle);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Noteworthy-Bold.ttf"));

        // Realm.init has to run before getInstance opens the database.
        Realm.init(this);
        realm = Realm.getInstance(RealmUtility.getDefaultConfig());

        Bundle extras = getIntent().getExtras();
        // With no extras an empty Bundle is used instead, so every lookup below returns its
        // default and the screen shows an empty word.
        if (extras == null) {
            extras = new Bundle();
        }
        dictionaryId = extras.getString("DICTIONARY_ID");
        dictionaryWord = extras.getString("DICTIONARY_WORD");
        String pron = extras.getString("DICTIONARY_PRON", "");
        String type = extras.getString("DICTIONARY_TYPE", "");
        String level = extras.getString("DICTIONARY_LEVEL", "");
        audioURL = extras.getString("MP3_URL");
        // Selects the definition group to open; it is 0 when the extra is absent, for example when
        // openWord starts this screen.
        int definitionIndex = extras.getInt("DEFINITION_INDEX", 0);

        // IS_TODAY_WORD is checked first, so it wins when TOP_LIST is also set.
        if (extras.getBoolean("IS_TODAY_WORD", false)) {
            toolbarTitle.setText("Өнөөдрийн үг");
        } else if (extras.getBoolean("TOP_LIST", false)) {
            toolbarTitle.setText("Их хайсан үг");
        } else {
            toolbarTitle.setText("Мишээл толь");
        }

        // Same header rules as the verb screen: '#' marks are dropped and "null" hides a field.
        if (pron == null || pron.contains("null")) {
            pron = "";
        }
        if (type == null || type.contains("null")) {
            type = "";
        }
        // For example, "#Үйл үг" becomes "Үйл үг".
        type = type.replace("#", "").trim();
        String levelName = "";
        // Level strings are matched by substring: "score_3" gives the third label, and a value
        // without score_1 to score_3 leaves the level empty and hidden.
        if (level != null && level.contains("score_1")) {
            levelName = "Гүнзгий шат";
        } else if (level != null && level.contains("score_2")) {
            levelName = "Дунд шат";
        } else if (level != null && level.contains("score_3")) {
            levelName = "Анхан шат";
        }

        TextView wordView = findViewById(R.id.dictionaryWord);
        wordView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Avenir Next.ttc"));
        wordView.setText(dictionaryWord);
        // Brackets are added only around a non-empty pron, so an empty one stays empty and
        // showText hides it.
        showText(R.id.dictionaryPron, pron.isEmpty() ? "" : "[ " + pron + " ]");
        showText(R.id.dictionaryType, type);
        showText(R.id.dictionaryLevel, levelName);

        View voiceButton = findViewById(R.id.dictionaryVoiceButton);
        // The button is hidden for a null, blank or literal "null" URL, so the click handler only
        // ever gets a URL that has text.
        voiceButton.setVisibility(audioURL == null || audioURL.trim().isEmpty() || audioURL.equals("null") ? View.GONE : View.VISIBLE);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(audioURL);
            }
        });

        saveButton = findViewById(R.id.dictionarySaveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSaved();
            }
        });

        findViewById(R.id.dictionarySimilarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DictionaryActivity.this, CategoryWordListActivity.class);
                // An empty category together with isSimilarWord and selectedWordId asks the list
                // screen for words similar to this one.
                intent.putExtra("category", "");
                intent.putExtra("title", dictionaryWord + " - төстэй үгс");
                intent.putExtra("isSimilarWord", true);
                intent.putExtra("selectedWordId", dictionaryId);
                startActivity(intent);
            }
        });

        // The query is skipped when there is no id, and findFirst gives null when no row has that
        // wordId.
        word = dictionaryId == null ? null : realm.where(Word.class).equalTo("wordId", dictionaryId).findFirst();
        if (word != null) {
            for (Definition definition : word.getDefinitions()) {
                referenceItems.add(new ReferenceItem(definition, new ArrayList<>()));
            }
        }
        // This call has to come after the lookup, because the star's visibility depends on word.
        updateSaveButton();

        definitionListView = findViewById(R.id.dictionaryDefinitionList);
        adapter = new DefListAdapter(this, referenceItems);
        definitionListView.setAdapter(adapter);
        // An index outside the groups, for example 5 when there are three definitions, expands
        // nothing.
        if (definitionIndex >= 0 && definitionIndex < referenceItems.size()) {
            definitionListView.expandGroup(definitionIndex);
            definitionListView.setSelectedGroup(definitionIndex);
        }
        definitionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only a WordDetail child with a linked word navigates and consumes the tap; all
                // other children get the default handling.
                Object child = adapter.getChild(groupPosition, childPosition);
                if (child instanceof WordDetail && ((WordDetail) child).getDetailWord() != null) {
                    openWord(((WordDetail) child).getDetailWord());
                    return true;
                }
                return false;
            }
        });

        loadReferences();
    }

    /**
     * Sets the text and hides the view when the text is empty, so blank header fields take no
     * space.
     */
    private void showText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each definition asks Firestore for its examples and details; the group fills in when its
     * answer arrives.
     */
    private void loadReferences() {
        // Sends one request per definition. The answers can arrive in any order, and each one
        // fills only its own item before the whole list is refreshed.
        FirestoreHelper helper = new FirestoreHelper();
        for (final ReferenceItem item : referenceItems) {
            // The definition's index, passed as a string, selects which of the word's references
            // to load.
            helper.loadExample(dictionaryId, String.valueOf(item.getDefinition().getIndex()), new ExampleCallback() {
                @Override
                public void loaded(Reference ref, boolean success) {
                    // A missing reference arrives as null, and a destroyed screen has nothing to
                    // update, so both cases are skipped.
                    if (ref == null || isDestroyed()) {
                        Log.d("loadExample", "no references, success " + success);
                        return;
                    }
                    // The append order sets the child order: phrases, sentences, conversations,
                    // then details.
                    item.appendExamples(ref.getPhrases(), "phrase");
                    item.appendExamples(ref.getSentences(), "sentence");
                    item.appendExamples(ref.parseConversations(), "conversation");
                    item.appendDetails(ref.getDefDetails(), "detail", DictionaryActivity.this);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void openWord(Word linked) {
        // Starts another copy of this screen on top of this one; DEFINITION_INDEX is not passed,
        // so the first group opens.
        Intent intent = new Intent(this, DictionaryActivity.class);
        intent.putExtra("DICTIONARY_ID", linked.getWordid());
        intent.putExtra("DICTIONARY_WORD", linked.getWord());
        intent.putExtra("DICTIONARY_PRON", linked.getSpelling());
        intent.putExtra("DICTIONARY_TYPE", linked.getWordtype());
        intent.putExtra("DICTIONARY_LEVEL", linked.getLevel());
        intent.putExtra("MP3_URL", linked.getLink());
        startActivity(intent);
    }

    private RealmResults<WordHistory> savedRows() {
        // isHistory false separates saved words from the history rows kept in the same WordHistory
        // table.
        return realm.where(WordHistory.class).equalTo("wordId", dictionaryId).equalTo("isHistory", false).findAll();
    }

    /**
     * Saves the word to the saved-words list, or removes it when it is there already.
     */
    private void toggleSaved() {
        if (word == null) {
            return;
        }
        RealmResults<WordHistory> saved = savedRows();
        // Read before the write, so the toast below describes what this tap did.
        boolean isSaved = saved.size() > 0;
        realm.beginTransaction();
        if (isSaved) {
            // Removes every saved row for this id, so duplicate rows all go in one tap.
            saved.deleteAllFromRealm();
        } else {
            WordHistory newItem = realm.createObject(WordHistory.class);
            // The first definition's text is saved, but when that text holds the phrase checked
            // below, the first definition's Mongolian example is saved instead.
            String def = word.getDefinitions().first().getDefinition();
            if (def.contains("тохирох үг хэллэг байхгүй байна")) {
                def = word.getDefinitions().first().getExamplemn();
            }
            newItem.setWord(word.getWord());
            newItem.setDefinition(def);
            newItem.setDate(new Date());
            newItem.setHistory(false);
            newItem.setWordId(word.getWordid());
            // A saved row always points at definition index "0".
            newItem.setIndex("0");
        }
        // updateSaveButton runs after the commit so its query sees the row that was just added or
        // removed.
        realm.commitTransaction();
        updateSaveButton();
        OnuiiToast.makeOnuiiText(getApplicationContext(), isSaved ? "Хадгалсан үгсээс хаслаа" : "Хадгалсан үгсэд нэмлээ", 0).show();
    }

    private void updateSaveButton() {
        // With no id the word counts as not saved, and the query is skipped.
        boolean isSaved = dictionaryId != null && savedRows().size() > 0;
        saveButton.setVisibility(word == null ? View.GONE : View.VISIBLE);
        saveButton.setSelected(isSaved);
        saveButton.setColorFilter(ContextCompat.getColor(this, isSaved ? R.color.misheelGreen : R.color.gray));
    }

    /**
     * Releases any previous player first. Errors such as an unreachable URL are printed, and
     * nothing plays.
     */
    private void playAudio(String url) {
        killMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            // Setting the field to null makes a second call do nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity goes away.
        killMediaPlayer();
        super.onDestroy();
    }
}
