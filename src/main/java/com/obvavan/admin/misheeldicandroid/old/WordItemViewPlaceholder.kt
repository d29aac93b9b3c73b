package com.obvavan.admin.misheeldicandroid.old

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.obvavan.admin.misheeldicandroid.model.Word

/** PLACEHOLDER until old/WordItemView.java joins the build. */
class WordItemView(context: Context) : RelativeLayout(context) {
    private val title = TextView(context).also { addView(it) }
    fun bind(word: Word, searchText: String) { title.text = word.word }
}
