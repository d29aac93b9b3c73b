package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.model.Word

/**
 * Logs the click on a verb and opens its detail screen.
 */
internal class VerbListWordClickListener(private val adapter: VerbListActivity.BlogRecyclerViewAdapter, private val blog: Word) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The analytics event carries the same word and id that are passed to the detail screen.
        var event = FirebaseEvent(adapter.activity)
        var bundle = Bundle()
        bundle.putString("word", blog.word)
        bundle.putString("id", blog.wordid)
        event.sendFirebaseEvent("Lesson_conjugator_verb_click", bundle)

        // These extra key names are what VerbListDetailActivity receives; renaming one here alone
        // changes its input.
        val intent = Intent(adapter.activity, VerbListDetailActivity::class.java)
        intent.putExtra("DICTIONARY_ID", blog.wordid)
        intent.putExtra("DICTIONARY_WORD", blog.word)
        intent.putExtra("DICTIONARY_PRON", blog.spelling)
        intent.putExtra("DICTIONARY_TYPE", blog.wordtype)
        intent.putExtra("DICTIONARY_LEVEL", blog.level)
        intent.putExtra("MP3_URL", blog.link)
        // Started from the adapter's activity, so back returns to the verb list.
        adapter.activity.startActivity(intent)
    }

}
