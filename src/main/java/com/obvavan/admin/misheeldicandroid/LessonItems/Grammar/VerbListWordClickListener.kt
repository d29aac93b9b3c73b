/*
 * Handles a click on one verb row. It uses the row's Word and the adapter's activity to send an
 * analytics event. It then starts VerbListDetailActivity with the word's fields passed as extras.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.model.Word

/**
 * Logs the click on a verb and opens its detail screen.
 */
internal class VerbListWordClickListener(private val adapter: VerbListActivity.BlogRecyclerViewAdapter, private val word: Word) : View.OnClickListener {
    override fun onClick(view: View?) {
        var event = FirebaseEvent(adapter.activity)
        var bundle = Bundle()
        bundle.putString("word", word.word)
        bundle.putString("id", word.wordid)
        // The event carries only the word text and its id, and it is sent before the detail screen
        // starts.
        event.sendFirebaseEvent("Lesson_conjugator_verb_click", bundle)

        val intent = Intent(adapter.activity, VerbListDetailActivity::class.java)
        // These extra keys are how VerbListDetailActivity finds each value, so a renamed key
        // arrives there as missing.
        intent.putExtra("DICTIONARY_ID", word.wordid)
        intent.putExtra("DICTIONARY_WORD", word.word)
        intent.putExtra("DICTIONARY_PRON", word.spelling)
        intent.putExtra("DICTIONARY_TYPE", word.wordtype)
        intent.putExtra("DICTIONARY_LEVEL", word.level)
        intent.putExtra("MP3_URL", word.link)
        adapter.activity.startActivity(intent)
    }

}
