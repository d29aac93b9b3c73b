/*
 * When a dictionary row is tapped, records the word in Realm history, then opens
 * DictionaryActivity with the word's id, text, pronunciation, type, level and audio link as
 * extras. An existing history entry with the same wordId has only its date refreshed, so repeated
 * taps never duplicate it. The history write happens in a transaction that is committed before the
 * activity starts. adapter.activity and its realm must both be non-null, since every access uses
 * !!.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.content.Intent
import android.view.View
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.model.WordHistory
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity
import io.realm.RealmResults
import java.util.Date

//LISTEN TO CLICK ON WORD THAT HAS DETAIL DEFINITION
class RealmWordClickListener(var adapter: MisheelTubeVideoDetailActivity.BlogRecyclerViewAdapter, var blog: Word): View.OnClickListener{
    override fun onClick(view: View?)
    {
        var newHistory = WordHistory()
        newHistory.wordId = blog.wordid
        newHistory.index = "0"
        newHistory.word = blog.word
        // first() throws if the word has no definitions.
        newHistory.definition = blog.definitions.first()?.definition
        // If the definition contains this marker phrase, examplemn is stored instead.
        if(newHistory.definition?.contains("тохирох үг хэллэг байхгүй байна") == true)
            newHistory.definition = blog.definitions.first()?.examplemn

        newHistory.isHistory = true

        //Insert into special words history
        var results: RealmResults<WordHistory> = adapter.activity!!.realm!!.where<WordHistory>(WordHistory::class.java).equalTo("wordId",blog.wordid).equalTo("isHistory",true).findAll()
        adapter.activity!!.realm?.beginTransaction()

        // An entry already exists: move its date to now.
        if(results.size > 0) {
            val result = results.first()
            result?.date = Date()
        } else {
            // createObject must run inside the transaction opened above.
            val history = adapter.activity!!.realm!!.createObject(WordHistory::class.java)
            history?.word = newHistory.word
            history?.definition = newHistory.definition
            history?.date = newHistory.date
            history?.isHistory = newHistory.isHistory
            history?.wordId = newHistory.wordId
            history?.index = newHistory.index
        }
        adapter.activity!!.realm!!.commitTransaction()

        val intent = Intent(adapter.activity, DictionaryActivity::class.java)
        intent.putExtra("DICTIONARY_ID", blog.wordid);
        intent.putExtra("DICTIONARY_WORD", blog.word);
        intent.putExtra("DICTIONARY_PRON", blog.spelling);
        intent.putExtra("DICTIONARY_TYPE", blog.wordtype);
        intent.putExtra("DICTIONARY_LEVEL", blog.level);
        intent.putExtra("MP3_URL", blog.link)
        adapter.activity!!.startActivity(intent)
    }
}
