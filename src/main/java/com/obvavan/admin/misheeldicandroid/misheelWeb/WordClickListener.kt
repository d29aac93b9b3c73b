/*
 * When a dictionary word is tapped, records it in the activity's Realm history and then opens
 * DictionaryActivity for it. If the word id already has a history entry, only that entry's date is
 * refreshed. Otherwise a new managed entry is created from an unmanaged WordHistory that is filled
 * in first. The Realm write is committed before the activity starts.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.content.Intent
import android.view.View
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.model.WordHistory
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity
import java.util.Date

class WordClickListener(private val adapter: MisheelWebActivity.BlogRecyclerViewAdapter, private val clickedWord: Word) : View.OnClickListener {

    override fun onClick(view: View) {
        val wordHistory = WordHistory()

        wordHistory.wordId = clickedWord.wordid
        wordHistory.index = "0"
        wordHistory.word = clickedWord.word
        // When the first definition contains the fixed phrase, examplemn is stored instead. A null
        // result from contains falls to else and stores whatever definition is there, possibly
        // null.
        wordHistory.definition = when (clickedWord.definitions.first()?.definition?.contains("тохирох үг хэллэг байхгүй байна")) {
            true -> clickedWord.definitions.first()?.examplemn
            else -> clickedWord.definitions.first()?.definition
        }
        wordHistory.history = true

        // The lookup runs before the transaction opens. realm must be non-null here, or !! throws.
        val history = adapter.activity.realm!!.where(WordHistory::class.java)
                .equalTo("wordId", clickedWord.wordid)
                .equalTo("isHistory", true).findAll()
        adapter.activity.realm?.beginTransaction()
        // Tapping the same word again moves the first matching entry's date to now instead of
        // adding a duplicate.
        if (history.size > 0) {
            history.first()?.date = Date()
        } else {
            // createObject needs the transaction opened above. Fields are copied one by one from
            // wordHistory.
            val h = adapter.activity.realm!!.createObject(WordHistory::class.java)
            h.word = wordHistory.word
            h.definition = wordHistory.definition
            h.date = wordHistory.date
            h.history = wordHistory.history
            h.wordId = wordHistory.wordId
            h.index = wordHistory.index
        }
        adapter.activity.realm!!.commitTransaction()

        val intent = Intent(adapter.activity, DictionaryActivity::class.java)
        intent.putExtra("DICTIONARY_ID", clickedWord.wordid)
        intent.putExtra("DICTIONARY_WORD", clickedWord.word)
        intent.putExtra("DICTIONARY_PRON", clickedWord.spelling)
        intent.putExtra("DICTIONARY_TYPE", clickedWord.wordtype)
        intent.putExtra("DICTIONARY_LEVEL", clickedWord.level)
        intent.putExtra("MP3_URL", clickedWord.link)
        adapter.activity.startActivity(intent)
    }
}
