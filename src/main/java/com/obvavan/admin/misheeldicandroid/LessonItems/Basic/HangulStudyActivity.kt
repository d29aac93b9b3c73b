/*
 * Shows four groups of Hangul letters, each held as letter and Cyrillic transcription pairs, and
 * opens a flashcard screen for one group or for all of them. A single Realm instance is opened in
 * onCreate and closed in onDestroy, and every lookup uses it. moveToFlashCardVC turns a pair into
 * a Flashcard only when a Word with that letter exists, and it takes the card's link from that
 * Word. hangulOnClick sends one word's details to DictionaryActivity. The four buttons and the
 * toolbar menu item differ only in the type string they pass, which picks the group and the screen
 * title.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Basic

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.FlashcardsActivity
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_hangul_study.*

import java.io.Serializable

class HangulStudyActivity : AppCompatActivity() {

    /**
     * Valid only between onCreate and onDestroy; all queries in this class run on it, so none may
     * happen after it is closed.
     */
    private lateinit var realm: Realm

    /**
     * Each entry is [letter, transcription]: index 0 is matched against Word.word and passed to
     * Flashcard second, and index 1 is passed third.
     */
    val s_vowel_Array = arrayOf(
        arrayOf("ㅏ", "а"),
        arrayOf("ㅑ", "я"),
        arrayOf("ㅓ", "о"),
        arrayOf("ㅕ", "ё"),
        arrayOf("ㅗ", "у"),
        arrayOf("ㅛ", "юу"),
        arrayOf("ㅜ", "ү"),
        arrayOf("ㅠ", "юү"),
        arrayOf("ㅡ", "ы"),
        arrayOf("ㅣ", "и")
    )

    val d_vowel_Array = arrayOf(
        arrayOf("ㅐ", "э"),
        arrayOf("ㅒ", "е"),
        arrayOf("ㅔ", "э"),
        arrayOf("ㅖ", "е"),
        arrayOf("ㅘ", "ва"),
        arrayOf("ㅙ", "вэ"),
        arrayOf("ㅚ", "вэ"),
        arrayOf("ㅝ", "во"),
        arrayOf("ㅞ", "вэ"),
        arrayOf("ㅟ", "ви"),
        arrayOf("ㅢ", "ыи")
    )

    /**
     * The entry for ㅇ holds a single space as its transcription, so its card text is blank.
     */
    val s_const_Array = arrayOf(
        arrayOf("ㄱ", "г/к"),
        arrayOf("ㄴ", "н"),
        arrayOf("ㄷ", "д/т"),
        arrayOf("ㄹ", "р/л"),
        arrayOf("ㅁ", "м"),
        arrayOf("ㅂ", "б/п"),
        arrayOf("ㅅ", "с/ш"),
        arrayOf("ㅇ", " "),
        arrayOf("ㅈ", "ж/ч"),
        arrayOf("ㅊ", "ч"),
        arrayOf("ㅋ", "к"),
        arrayOf("ㅌ", "т"),
        arrayOf("ㅍ", "п"),
        arrayOf("ㅎ", "х")
    )

    val d_const_Array = arrayOf(
        arrayOf("ㄲ", "гг"),
        arrayOf("ㄸ", "дд"),
        arrayOf("ㅃ", "бб"),
        arrayOf("ㅆ", "сс"),
        arrayOf("ㅉ", "жж")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hangul_study)

        // The navigation icon is set before the toolbar becomes the action bar; tapping it reaches
        // onSupportNavigateUp, which finishes the activity.
        hangulStudyToolbar.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(hangulStudyToolbar)

        // createFromAsset throws when the named font file is not present in assets, so a missing
        // font stops onCreate here.
        val titleFont = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")
        val infoFont = Typeface.createFromAsset(assets, "fonts/Noteworthy-Light.ttf")

        hangulStudyToolbarTitle.setTypeface(titleFont)
        hangulInfoText.setTypeface(infoFont)

        // All four group buttons get the same dark gray tint; SRC_IN keeps each icon's shape and
        // replaces its color.
        s_vowelButton.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)
        d_vowelButton.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)
        s_constButton.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)
        d_constButton.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

        /// Realm Open
        Realm.init(this)
        // Realm.init on the line above has to run before getInstance, and the configuration comes
        // from RealmUtility.
        this.realm = Realm.getInstance(RealmUtility.getDefaultConfig())

        // Each button passes a type key, which must match one of the branches in
        // moveToFlashCardVC; any other key opens an empty deck with no title.
        s_vowelButton.setOnClickListener {
            moveToFlashCardVC("s_vowel")
        }

        d_vowelButton.setOnClickListener {
            moveToFlashCardVC("d_vowel")
        }

        s_constButton.setOnClickListener {
            moveToFlashCardVC("s_const")
        }

        d_constButton.setOnClickListener {
            moveToFlashCardVC("d_const")
        }


    // Ads 관련
    val adRequest = AdRequest.Builder().build()
        // The ad request is built with default settings and loaded into the banner view once per
        // onCreate.
        hangulStudyAdsView.loadAd(adRequest)
}

override fun onBackPressed() {
    Log.d("CDA", "onBackPressed Called")
    super.onBackPressed()
}

override fun onDestroy() {
    super.onDestroy()
    // Closing here ends the Realm opened in onCreate; any later query on this instance would fail.
    realm.close()
}


override fun onSupportNavigateUp(): Boolean {
    finish()
    return true
}

override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater = menuInflater
    inflater.inflate(R.menu.menu_study_button, menu)

    // getItem(0) assumes menu_study_button inflates at least one item. mutate() gives this icon
    // its own drawable state, so the tint does not spread to other users of the same drawable.
    val menuItem = menu.getItem(0)
    val icon = menuItem.icon

    icon.mutate()
    icon.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

    return true
}

override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // A null item has no itemId, so it falls to the else branch and is handed to super.
    return when (item?.itemId) {
        R.id.action_study_basic -> {
            moveToFlashCardVC("all_letters")
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}


/**
 * The view's tag is used as the word to look up. If no Word matches, the method returns without
 * opening anything.
 */
fun hangulOnClick(v: View) {
    val word = v.tag.toString()
    val WordObj =
        this.realm.where(Word::class.java).equalTo("word", word).findFirst() ?: return
    // The receiving activity reads these exact extra keys, so a renamed key must also be changed
    // there.
    val intent = Intent(this, DictionaryActivity::class.java)
    intent.putExtra("DICTIONARY_ID", WordObj.wordid)
    intent.putExtra("DICTIONARY_WORD", WordObj.word)
    intent.putExtra("DICTIONARY_PRON", WordObj.spelling)
    intent.putExtra("DICTIONARY_TYPE", WordObj.wordtype)
    intent.putExtra("DICTIONARY_LEVEL", WordObj.level)
    intent.putExtra("MP3_URL", WordObj.link)
    startActivity(intent)
}

/**
 * Builds the deck for the given type, stores it in a Bundle under "Data", and starts
 * FlashcardsActivity.
 */
private fun moveToFlashCardVC(type: String) {
    val flashCardVC = Intent(this, FlashcardsActivity::class.java)
    var flashcards: MutableList<Flashcard> = mutableListOf()
    val title: String

    when {
        type == "s_vowel" -> {
            // The count in each title is fixed text equal to its array size; it does not shrink
            // when letters are skipped below.
            title = "기본 모음 - Үндсэн эгшиг (10)"

            // Letters with no matching Word are skipped. The card id stays the array index, so ids
            // can have gaps; for example, if ㅑ were missing, the ids would run 0, 2, 3 and so on.
            for (i in 0..s_vowel_Array.size - 1) {
                val WordObj = this.realm.where(Word::class.java)
                    .equalTo("word", s_vowel_Array[i][0]).findFirst() ?: continue
                flashcards.add(
                    Flashcard(
                        i,
                        s_vowel_Array[i][0],
                        s_vowel_Array[i][1],
                        WordObj.link,
                        true
                    )
                )
            }
        }

        type == "d_vowel" -> {
            title = "복합 모음 - Хос эгшиг (11)"

            for (i in 0..d_vowel_Array.size - 1) {
                val WordObj = this.realm.where(Word::class.java)
                    .equalTo("word", d_vowel_Array[i][0]).findFirst() ?: continue
                flashcards.add(
                    Flashcard(
                        i,
                        d_vowel_Array[i][0],
                        d_vowel_Array[i][1],
                        WordObj.link,
                        true
                    )
                )
            }
        }

        type == "s_const" -> {
            title = "기본 자음 - Үндсэн гийгүүлэгч (14)"

            for (i in 0..s_const_Array.size - 1) {
                val WordObj = this.realm.where(Word::class.java)
                    .equalTo("word", s_const_Array[i][0]).findFirst() ?: continue
                flashcards.add(
                    Flashcard(
                        i,
                        s_const_Array[i][0],
                        s_const_Array[i][1],
                        WordObj.link,
                        true
                    )
                )
            }
        }

        type == "d_const" -> {
            title = "복합 자음 - Давхар гийгүүлэгч (5)"

            for (i in 0..d_const_Array.size - 1) {
                val WordObj = this.realm.where(Word::class.java)
                    .equalTo("word", d_const_Array[i][0]).findFirst() ?: continue
                flashcards.add(
                    Flashcard(
                        i,
                        d_const_Array[i][0],
                        d_const_Array[i][1],
                        WordObj.link,
                        true
                    )
                )
            }
        }

        type == "all_letters" -> {
            title = "Солонгос үсэг"

            // Concatenation order fixes the indices: 10 simple vowels (0 to 9), 11 double vowels
            // (10 to 20), 14 simple consonants (21 to 34) and 5 double consonants (35 to 39), for
            // 40 entries.
            val All_Array = s_vowel_Array + d_vowel_Array + s_const_Array + d_const_Array

            for (i in 0..All_Array.size - 1) {
                val WordObj = this.realm.where(Word::class.java)
                    .equalTo("word", All_Array[i][0]).findFirst() ?: continue
                flashcards.add(
                    Flashcard(
                        i,
                        All_Array[i][0],
                        All_Array[i][1],
                        WordObj.link,
                        true
                    )
                )
            }
        }

        else -> {
            // An unknown type leaves flashcards empty, so the screen opens with no cards and an
            // empty title.
            title = ""
        }
    }

    // The list is stored under "objects" and the title under "title", inside a Bundle that is
    // itself passed as the "Data" extra.
    val args = Bundle()
        args.putSerializable("objects",flashcards as Serializable)
        args.putString("title", title)
        flashCardVC.putExtra("Data",args)
        startActivity(flashCardVC)
}
}
