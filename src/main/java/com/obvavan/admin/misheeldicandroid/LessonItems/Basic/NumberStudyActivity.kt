/*
 * Presents a number-study screen that switches between a hanja and a korean number layout, opens a
 * dictionary entry for a tapped number, and builds flashcard decks from three fixed tables. The
 * toggle buttons set isHanjaNumber. Both the study menu action and numberOnClick read that flag,
 * to pick a deck or a word-type filter. One Realm instance serves every lookup; it is opened in
 * onCreate and closed in onDestroy. Each table row's Hangul cell is matched against Word.word, and
 * only rows with a matching word of an accepted type become cards, which reach FlashcardsActivity
 * in a Bundle under the "Data" extra.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Basic

import android.content.Intent
import android.graphics.Color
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

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_number_study.*

class NumberStudyActivity : AppCompatActivity() {

    // Only the two toggle handlers write this flag, and it is read when choosing the deck in
    // onOptionsItemSelected and the word-type filter in numberOnClick. It starts true, so the
    // study action builds the hanja deck until the korean button is tapped.
    var isHanjaNumber = true
    // Every query in numberOnClick and moveToFlashCardVC runs on this instance, so those calls
    // must only happen between onCreate, which sets it, and onDestroy, which closes it.
    private lateinit var realm : Realm

    // Each row is numeral, Hangul and bracketed pronunciation. The Hangul cell is the Realm lookup
    // key, and the row's position becomes the flashcard sequence. There are 27 rows: 1 through 19,
    // then the tens from 20 to 90.
    val hanjaOneToHundred = arrayOf(
            arrayOf("1", "일", "[ил]"),
            arrayOf("2", "이", "[и]"),
            arrayOf("3", "삼", "[сам]"),
            arrayOf("4", "사", "[са]"),
            arrayOf("5", "오", "[у]"),
            arrayOf("6", "육", "[юүг]"),
            arrayOf("7", "칠", "[чил]"),
            arrayOf("8", "팔", "[пал]"),
            arrayOf("9", "구", "[гү]"),
            arrayOf("10", "십", "[шиб]"),
            arrayOf("11", "십일", "[шиб-ил]"),
            arrayOf("12", "십이", "[шиб-и]"),
            arrayOf("13", "십삼", "[шиб-сам]"),
            arrayOf("14", "십사", "[шиб-са]"),
            arrayOf("15", "십오", "[шиб-у]"),
            arrayOf("16", "십육", "[шим-нюүг]"),
            arrayOf("17", "십칠", "[шиб-чил]"),
            arrayOf("18", "십팔", "[шиб-пал]"),
            arrayOf("19", "십구", "[шиб-гү]"),
            arrayOf("20", "이십", "[и-шиб]"),
            arrayOf("30", "삼십", "[сам-шиб]"),
            arrayOf("40", "사십", "[са-шиб]"),
            arrayOf("50", "오십", "[у-шиб]"),
            arrayOf("60", "육십", "[юүг-шиб]"),
            arrayOf("70", "칠십", "[чил-шиб]"),
            arrayOf("80", "팔십", "[пал-шиб]"),
            arrayOf("90", "구십", "[гү-шиб]"))


    // Uses the same three columns and the same 27-row span as hanjaOneToHundred, so positions line
    // up number for number between the two tables.
    val koreanOneToHundred = arrayOf(
            arrayOf("1", "하나", "[хана]"),
            arrayOf("2", "둘", "[түл]"),
            arrayOf("3", "셋", "[сэд]"),
            arrayOf("4", "넷", "[нэд]"),
            arrayOf("5", "다섯", "[тасод]"),
            arrayOf("6", "여섯", "[ёсод]"),
            arrayOf("7", "일곱", "[илгуб]"),
            arrayOf("8", "여덟", "[ёдол]"),
            arrayOf("9", "아홉", "[ахуб]"),
            arrayOf("10", "열", "[ёл]"),
            arrayOf("11", "열하나", "[ёл-хана]"),
            arrayOf("12", "열둘", "[ёл-түл]"),
            arrayOf("13", "열셋", "[ёл-сэд]"),
            arrayOf("14", "열넷", "[ёл-нэд]"),
            arrayOf("15", "열다섯", "[ёл-тасод]"),
            arrayOf("16", "열여섯", "[ёл-ёсод]"),
            arrayOf("17", "열일곱", "[ёл-илгуб]"),
            arrayOf("18", "열여덟", "[ёл-ёдол]"),
            arrayOf("19", "열아홉", "[ёл-ахуб]"),
            arrayOf("20", "스물", "[сымүл]"),
            arrayOf("30", "서른", "[сорын]"),
            arrayOf("40", "마흔", "[махын]"),
            arrayOf("50", "쉰", "[шюүн]"),
            arrayOf("60", "예순", "[есүн]"),
            arrayOf("70", "일흔", "[ирхын]"),
            arrayOf("80", "여든", "[ёдын]"),
            arrayOf("90", "아흔", "[ахын]"))


    // Eleven rows for large place values; here the first cell is a text label instead of a
    // numeral, and it still becomes the card front.
    val multipleDigit = arrayOf(
            arrayOf("Зуу", "백", "[пэг]"),
            arrayOf("Мянга", "천", "[чон]"),
            arrayOf("10 мянга", "만", "[ман]"),
            arrayOf("100 мянга", "십만", "[шим-ман]" ),
            arrayOf("Сая", "백만", "[пэг-ман]"),
            arrayOf("10 сая", "천만", "[чон-ман]"),
            arrayOf("100 сая", "억", "[ог]"),
            arrayOf("Тэрбум", "십억", "[шиб-ог]"),
            arrayOf("10 тэрбум", "백억", "[пэг-ог]"),
            arrayOf("100 тэрбум", "천억", "[чон-ог]"),
            arrayOf("Их наяд", "조", "[чу]"))


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_number_study)

        // The toolbar has to be the action bar before onCreateOptionsMenu runs, so that the menu
        // and the up arrow handled by onSupportNavigateUp appear on it.
        numberStudyToolbar.setNavigationIcon(R.mipmap.previous);
        setSupportActionBar(numberStudyToolbar)

        // Fonts load from app assets, and createFromAsset throws when a path is missing, so
        // renaming a font file breaks start-up of this screen.
        val toolbarFontBold = Typeface.createFromAsset(getAssets(), "fonts/Noteworthy-Bold.ttf")
        val toolbarFont = Typeface.createFromAsset(getAssets(), "fonts/Noteworthy-Light.ttf")
        numberStudyToolbarTitle.setTypeface(toolbarFontBold)
        numberInfoText.setTypeface(toolbarFont)


        // The two toggle handlers mirror each other: each swaps both buttons' colours, shows its
        // own layout, hides the other and sets isHanjaNumber. The visible layout and the flag
        // therefore always change together.
        hanjaNumberButton.setOnClickListener(object : View.OnClickListener {


            override fun onClick(view : View): Unit {
                hanjaNumberButton.setBackgroundColor(Color.BLACK)
                hanjaNumberButton.setTextColor(Color.WHITE)
                koreanNumberButton.setBackgroundColor(Color.WHITE)
                koreanNumberButton.setTextColor(Color.BLACK)
                hanjaNumberLayout.visibility = View.VISIBLE
                koreanNumberLayout.visibility = View.GONE
                isHanjaNumber = true


            }
        });

        koreanNumberButton.setOnClickListener(object : View.OnClickListener {


            override fun onClick(view : View): Unit {
                hanjaNumberButton.setBackgroundColor(Color.WHITE)
                hanjaNumberButton.setTextColor(Color.BLACK)
                koreanNumberButton.setBackgroundColor(Color.BLACK)
                koreanNumberButton.setTextColor(Color.WHITE)
                hanjaNumberLayout.visibility = View.GONE
                koreanNumberLayout.visibility = View.VISIBLE
                isHanjaNumber = false

            }
        });

        // The many-digit deck does not depend on isHanjaNumber, so this button opens it directly
        // rather than going through the menu.
        manyDigitButton.setOnClickListener(object : View.OnClickListener {


            override fun onClick(view : View): Unit {
                moveToFlashCardVC("multipleNumber")

            }
        });


        // Clicks cannot arrive before onCreate returns, so setting realm this late works for the
        // handlers. Reading the lateinit realm any earlier in onCreate would throw.
        Realm.init(this);
        realm = Realm.getInstance(RealmUtility.getDefaultConfig())


        val adRequest = AdRequest.Builder().build()
        numbersStudyAdsView.loadAd(adRequest)


    }
    override fun onBackPressed() {
        Log.d("CDA", "onBackPressed Called")
        super.onBackPressed()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate; any query after this point would fail.
        realm.close()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation just finishes this activity instead of moving to a declared parent.
        finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean { // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_study_button, menu);


        var item = menu.getItem(0)
        var drawable = item.icon;
        // mutate gives this menu icon its own drawable state, so the colour filter does not tint
        // other users of the same drawable resource.
        drawable.mutate()
        drawable.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is nullable; a null item matches no id and goes to the superclass.
        when (item?.itemId) {
            R.id.action_study_basic -> {
                // The type strings must match the when branches in moveToFlashCardVC exactly, or
                // an empty deck is sent.
                if (isHanjaNumber == true) {
                    moveToFlashCardVC("hanjaNumber")
                } else {
                    moveToFlashCardVC("koreaNumber")
                }

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    // Looks up the word stored in the tapped view's tag and opens its dictionary entry if one is
    // found. A tap on a number whose word is absent, or of another type, does nothing.
    fun numberOnClick(v:View) {
        Log.d("buttonText",v.tag.toString())
        var buttonText = v.tag.toString()
        // In hanja mode both filter conditions test the same string. In korean mode a result of
        // either type qualifies, and the first qualifying result in Realm's order wins.
        var wordtype = "Тоонын нэр"
        if (isHanjaNumber == false) {
             wordtype = "Тодотгол үг"
        }

        val searchResultList = realm.where(Word::class.java).equalTo("word",buttonText).findAll()
        if(searchResultList != null){
            val word = searchResultList.filter { it.wordtype.contains("Тоонын нэр") || it.wordtype.contains(wordtype) }.firstOrNull()

            if(word != null){

                // The extras pass the word's fields straight to DictionaryActivity, so it can show
                // the entry without querying again.
                val intent = Intent(this, DictionaryActivity::class.java)
                intent.putExtra("DICTIONARY_ID", word.wordid);
                intent.putExtra("DICTIONARY_WORD", word.word);
                intent.putExtra("DICTIONARY_PRON", word.spelling);
                intent.putExtra("DICTIONARY_TYPE", word.wordtype);
                intent.putExtra("DICTIONARY_LEVEL", word.level);
                intent.putExtra("MP3_URL", word.link);
                startActivity(intent)




            }

        }


    }

    // Builds one deck from the table chosen by type, with one card for each row whose Hangul form
    // exists in Realm with an accepted word type. It then launches FlashcardsActivity with the
    // deck and a title.
    private fun moveToFlashCardVC(type : String) {
        val intent = Intent(this, FlashcardsActivity::class.java)


        val flashcards = ArrayList<Flashcard>()

        // first_str holds the card front inside the loops and the deck title after them; each
        // branch sets the title only once its loop ends. An unknown type matches no branch, so an
        // empty deck and an empty title are sent.
        var first_str = ""
        var second_str = ""

        first_str = ""
        when (type) {
            "hanjaNumber" -> {
                var sequence = 0

                // Example: index 5 is ("6", "육", "[юүг]"). If a Word whose word is "육" has a
                // matching type, the card is Flashcard(5, "6", "육\n\n[юүг]", link, true).
                for (index in 0 until hanjaOneToHundred.count()) {

                    var string_arr = hanjaOneToHundred[index]

                    var searchResultList = realm.where(Word::class.java).equalTo("word",string_arr[1]).findAll()

                    if(searchResultList.count() > 0){
                        var wordtype = "Тоонын нэр"


                        val matchingWords = searchResultList.filter {  it.wordtype.contains(wordtype) }

                        if (matchingWords.count() > 0) {

                            first_str = string_arr[0]
                            second_str = string_arr[1] + "\n\n" + string_arr[2]
                            // The first matching word's link supplies the audio, and an empty
                            // string stands in when that link is null.
                            var mp3url = matchingWords.firstOrNull()?.link ?: ""
                            val flashcard = Flashcard(sequence, first_str, second_str, mp3url, true)
                            flashcards.add(flashcard)

                        }


                    }


                    first_str = ""

                    second_str = ""

                    // sequence advances for every row, matched or not, so it always equals the row
                    // index and skipped rows leave gaps. For example, the sequences are 0, 1, 2, 4
                    // when row 3 has no match.
                    sequence += 1

                }

                first_str = "Ханз тоо"

            }
            "koreaNumber" -> {
                var sequence = 0

                for (index in 0 until koreanOneToHundred.count()) {

                    var string_arr = koreanOneToHundred[index]

                    var searchResultList = realm.where(Word::class.java).equalTo("word",string_arr[1]).findAll()

                    if(searchResultList.count() > 0){
                        var wordtype = "Тоонын нэр"
                        // Korean rows also accept the second word type, which the hanja and
                        // many-digit branches do not. word.link is passed without the empty-string
                        // fallback those branches use.
                        val word = searchResultList.filter { it.wordtype.contains(wordtype) || it.wordtype.contains("Тодотгол үг") }.firstOrNull()


                        if (word != null) {
                            first_str = string_arr[0]
                            second_str = string_arr[1] + "\n\n" + string_arr[2]
                            var mp3url = word.link

                            val flashcard = Flashcard(sequence, first_str, second_str, mp3url, true)
                            flashcards.add(flashcard)

                        }


                    }


                    first_str = ""

                    second_str = ""

                    sequence += 1

                }

                first_str = "Солонгос тоо"

            }

            "multipleNumber" -> {
                var sequence = 0

                for (index in 0 until multipleDigit.count()) {

                    var string_arr = multipleDigit[index]

                    var searchResultList = realm.where(Word::class.java).equalTo("word",string_arr[1]).findAll()

                    if(searchResultList.count() > 0){
                        var wordtype = "Тоонын нэр"


                        val matchingWords = searchResultList.filter {  it.wordtype.contains(wordtype) }

                        if (matchingWords.count() > 0) {

                            first_str = string_arr[0]
                            second_str = string_arr[1] + "\n\n" + string_arr[2]
                            var mp3url = matchingWords.firstOrNull()?.link ?: ""

                            val flashcard = Flashcard(sequence, first_str, second_str, mp3url, true)
                            flashcards.add(flashcard)


                        }


                    }


                    first_str = ""

                    second_str = ""

                    sequence += 1

                }

                first_str = "Олон оронтой тоо"

            }
        }




//โดยการใช้ put, get ผ่าน bundle

        val bundle = Bundle()
        // ArrayList is Serializable, so the whole deck travels in the bundle. FlashcardsActivity
        // must read it back under the "objects" and "title" keys inside the "Data" extra.
        bundle.putSerializable("objects", flashcards)
        bundle.putString("title", first_str)
        intent.putExtra("Data", bundle)


        startActivity(intent)

    }


}
