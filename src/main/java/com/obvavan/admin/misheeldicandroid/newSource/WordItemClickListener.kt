/*
 * Records a tapped word result in the Realm word history, logs an analytics event and opens the
 * dictionary screen for the word. The history row is keyed on the word id and written in one
 * transaction on the activity's realm before the activity starts, so that realm must be open.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.model.WordHistory
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity
import java.util.Date

/**
 * The adapter is held only to reach its activity, which supplies the Realm, the analytics context
 * and the Intent context.
 */
class WordItemClickListener(private val adapter: SearchWordActivity.BlogRecyclerViewAdapter, private val word: Word): View.OnClickListener {

    override fun onClick(view: View) {
        val entry = WordHistory()
        entry.wordId = word.wordid
        // Word taps always record the first definition, so the index is fixed at "0".
        entry.index = "0"
        entry.word = word.word
        // The first definition's text becomes the history row's definition.
        var definition = word.definitions.first()?.definition
        // Fall back to the Mongolian example when the definition says no matching phrase exists
        if(definition?.contains("тохирох үг хэллэг байхгүй байна") == true)
        {
            definition = word.definitions.first()?.examplemn
        }
        entry.definition = definition
        entry.history = true

        // Unlike definition taps, only wordId and the history flag are matched, so a word id keeps
        // a single history row, and the first match is reused.
        val results = adapter.activity.realm!!.where(WordHistory::class.java).equalTo("wordId", word.wordid).equalTo("isHistory", true).findAll()

        adapter.activity.realm?.beginTransaction()
        val history: WordHistory?
        if(results.size > 0)
        {
            // A reused row has only its date refreshed, so repeat taps add no duplicates.
            history = results.first()
            history?.date = Date()
        }
        else
        {
            // With no match, a new managed row is created inside the open transaction and copied
            // from the holder.
            history = adapter.activity.realm!!.createObject(WordHistory::class.java)
            history!!.word = entry.word
            history.definition = entry.definition
            history.date = entry.date
            history.history = entry.history
            history.wordId = entry.wordId
            history.index = entry.index
        }

        adapter.activity.realm!!.commitTransaction()


        Log.d("Misheel toli", "definition click")
        val event = FirebaseEvent(adapter.activity)
        event.sendFirebaseEvent("Misheel_toli_definition_click", Bundle().apply {
            this.putString("word", word.word)
            this.putString("id", word.wordid)
            this.putString("level", word.level)
            this.putString("type", word.wordtype)
        })
        // No DEFINITION_INDEX extra is passed here, unlike definition taps.
        var intent = Intent(adapter.activity, DictionaryActivity::class.java).apply{
            putExtra("DICTIONARY_ID", word.wordid)
            putExtra("DICTIONARY_WORD", word.word)
            putExtra("DICTIONARY_PRON", word.spelling)
            putExtra("DICTIONARY_TYPE", word.wordtype)
            putExtra("DICTIONARY_LEVEL", word.level)
            putExtra("MP3_URL", word.link)
        }
        adapter.activity.startActivity(intent)
    }
}
