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
 * Records a tapped definition in word history, sends an analytics event, then opens the dictionary
 * screen at that definition.
 */
class DefItemClickListener(private val adapter: SearchWordActivity.BlogRecyclerDefViewAdapter, private val blog: Definition): View.OnClickListener {
    override  fun onClick(view: View) {
        val h = WordHistory()
        h.wordId = blog.mainWord.wordid
        h.index = blog.index.toString()
        // Throws if blog.index is null.
        h.word = blog.mainWord.definitions.get(blog.index!!)?.definition
        h.definition = blog.mainWord.word
        h.history = true

        // If a matching history entry exists, only its date is refreshed; otherwise a new entry is
        // created.
        val l = adapter.activity.realm!!.where(WordHistory::class.java).equalTo("wordId", blog.mainWord.wordid).equalTo("definition", blog.mainWord.word).equalTo("isHistory", true).findAll()

        // Both branches modify managed objects, so they must run inside this write transaction.
        adapter.activity.realm!!.beginTransaction()
        val history: WordHistory?
        if(l.size > 0)
        {
            history = l.first()
            history?.date = Date()
        }
        else
        {
            history = adapter.activity.realm!!.createObject(WordHistory::class.java)
            history!!.word = h.word
            history.definition = h.definition
            history.date = h.date
            history.history = h.history
            history.wordId = h.wordId
            history.index = h.index
        }

        adapter.activity.realm!!.commitTransaction()


        Log.d("Misheel toli", "definition click")
        val event = FirebaseEvent(adapter.activity)
        event.sendFirebaseEvent("Misheel_toli_definition_click", Bundle().apply {
            this.putString("word", blog.mainWord.word)
            this.putString("id", blog.mainWord.wordid)
            this.putString("level", blog.mainWord.level)
            this.putString("type", blog.mainWord.wordtype)
        })
        var intent = Intent(adapter.activity, DictionaryActivity::class.java).apply{
            putExtra("DICTIONARY_ID", blog.mainWord.wordid)
            putExtra("DICTIONARY_WORD", blog.mainWord.word)
            putExtra("DICTIONARY_PRON", blog.mainWord.spelling)
            putExtra("DICTIONARY_TYPE", blog.mainWord.wordtype)
            putExtra("DICTIONARY_LEVEL", blog.mainWord.level)
            putExtra("MP3_URL", blog.mainWord.link)
            // Tells the dictionary screen which of the word's definitions to show.
            putExtra("DEFINITION_INDEX", blog.index)
        }
        adapter.activity.startActivity(intent)
    }

}
