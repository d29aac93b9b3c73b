/*
 * Handles a tap on a dictionary word in the sentence screen's bottom sheet. It records the word in
 * the Realm WordHistory table, then opens DictionaryActivity for it. The history write comes first
 * and commits inside its own transaction before the new screen starts. A word already in history
 * is not duplicated: only its existing row's date is refreshed.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.content.Intent
import android.view.View
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.model.WordHistory
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity
import io.realm.RealmResults
import java.util.Date

class BlogRealmClickListener(private val activity : MisheelSentenceActivity, private val clickedWord : Word) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Builds an unmanaged WordHistory first, then copies its fields into the managed object
        // below. This step expects at least one definition, because Kotlin's first() throws on an
        // empty list.
        val wordHistory = WordHistory()
        wordHistory.apply {
            this.wordId = clickedWord.wordid
            // Every history entry made here gets the index "0".
            this.index = "0"
            this.word = clickedWord.word
            // Fall back to the Mongolian example when no matching phrase exists
            this.definition = if (clickedWord.definitions.first()?.definition?.contains("тохирох үг хэллэг байхгүй байна") == true)
                clickedWord.definitions.first()?.examplemn else clickedWord.definitions.first()?.definition
            this.history = true
        }
        // Looks up earlier history rows for the same wordId whose isHistory flag is true. If the
        // query returns several rows, only the first one is touched below.
        val wordHistoryList : RealmResults<WordHistory> = activity.realm!!.where(WordHistory::class.java).equalTo("wordId",clickedWord.wordid).equalTo("isHistory",true).findAll()
        // Realm accepts writes only inside a transaction, so the date update and createObject must
        // both sit between beginTransaction and commitTransaction.
        activity.realm?.beginTransaction()
        // Refreshing the date keeps one history row per word. Otherwise a new managed row is
        // created, copying the six fields of the draft built above.
        if(wordHistoryList.size > 0 ) wordHistoryList.first()?.date= Date() else{
            activity.realm!!.createObject(WordHistory::class.java).apply {
                this.word = wordHistory.word
                this.definition=wordHistory.definition
                this.date=wordHistory.date
                this.history=wordHistory.history
                this.wordId = wordHistory.wordId
                this.index = wordHistory.index
            }
        }
        activity.realm!!.commitTransaction()
        // These extras carry the word's id, text, spelling, type, level and audio link, so
        // DictionaryActivity can show the word without another lookup here.
        val intent : Intent = Intent(activity, DictionaryActivity::class.java).apply {
            this.putExtra("DICTIONARY_ID",clickedWord.wordid)
            this.putExtra("DICTIONARY_WORD",clickedWord.word)
            this.putExtra("DICTIONARY_PRON",clickedWord.spelling)
            this.putExtra("DICTIONARY_TYPE",clickedWord.wordtype)
            this.putExtra("DICTIONARY_LEVEL",clickedWord.level)
            this.putExtra("MP3_URL",clickedWord.link)
        }

        activity.startActivity(intent)
    }

}
