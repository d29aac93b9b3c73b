/*
 * Opens ProverbDetailActivity for a tapped proverb result with its id and text, setting ISPROVERB
 * to true; idiom taps open the same screen with false.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.content.Intent
import android.view.View
import com.obvavan.admin.misheeldicandroid.model.Proverb
import com.obvavan.admin.misheeldicandroid.old.ProverbDetailActivity

class ProverbItemClickListener(private val adapter: SearchWordActivity.BlogRecyclerProverbViewAdapter, private val proverb: Proverb): View.OnClickListener {
    override  fun onClick(view: View) {

        var intent = Intent(adapter.activity, ProverbDetailActivity::class.java).apply {
            putExtra("DICTIONARY_ID", proverb.proverbid)
            putExtra("DICTIONARY_WORD", proverb.mainproverb)
            putExtra("ISPROVERB", true)
        }
        adapter.activity.startActivity(intent)
    }

}
