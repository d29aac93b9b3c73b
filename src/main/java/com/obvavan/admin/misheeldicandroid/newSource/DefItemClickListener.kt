/*
 * Records a tapped definition result in the word history kept in the search activity's Realm, logs
 * an analytics event, then opens the dictionary screen for that definition's headword. The history
 * write is one transaction on adapter.activity.realm and runs before the new activity starts, so
 * that realm must already be open, as SearchWordActivity.onCreate makes it.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.model.Definition
import com.obvavan.admin.misheeldicandroid.model.WordHistory
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity
import java.util.Date

/**
 * The adapter is held only to reach its activity, which supplies the Realm, the analytics context
 * and the context for the Intent.
 */
class DefItemClickListener(private val adapter: SearchWordActivity.BlogRecyclerDefViewAdapter, private val definition: Definition): View.OnClickListener {
    override  fun onClick(view: View) {
        // An unmanaged WordHistory used only to hold the values that are copied into a managed row
        // when no history row exists yet.
        val entry = WordHistory()
        entry.wordId = definition.mainWord.wordid
        entry.index = definition.index.toString()
        // Throws if definition.index is null.
        entry.word = definition.mainWord.definitions.get(definition.index!!)?.definition
        // The headword goes into the definition field and the definition text into word; the
        // lookup below matches definition against the headword, so it finds rows written this way.
        entry.definition = definition.mainWord.word
        entry.history = true

        val results = adapter.activity.realm!!.where(WordHistory::class.java).equalTo("wordId", definition.mainWord.wordid).equalTo("definition", definition.mainWord.word).equalTo("isHistory", true).findAll()

        adapter.activity.realm!!.beginTransaction()
        val history: WordHistory?
        if(results.size > 0)
        {
            // A matching history row is reused and only its date is refreshed, so repeat taps add
            // no duplicates; with several matches the first is taken.
            history = results.first()
            history?.date = Date()
        }
        else
        {
            // With no match, a new managed row is created inside the open transaction and filled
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
            this.putString("word", definition.mainWord.word)
            this.putString("id", definition.mainWord.wordid)
            this.putString("level", definition.mainWord.level)
            this.putString("type", definition.mainWord.wordtype)
        })
        var intent = Intent(adapter.activity, DictionaryActivity::class.java).apply{
            putExtra("DICTIONARY_ID", definition.mainWord.wordid)
            putExtra("DICTIONARY_WORD", definition.mainWord.word)
            putExtra("DICTIONARY_PRON", definition.mainWord.spelling)
            putExtra("DICTIONARY_TYPE", definition.mainWord.wordtype)
            putExtra("DICTIONARY_LEVEL", definition.mainWord.level)
            putExtra("MP3_URL", definition.mainWord.link)
            // Unlike word taps, the index of the tapped definition is passed on as well.
            putExtra("DEFINITION_INDEX", definition.index)
        }
        adapter.activity.startActivity(intent)
    }

}
