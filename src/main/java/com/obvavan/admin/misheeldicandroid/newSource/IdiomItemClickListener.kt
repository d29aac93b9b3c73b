/*
 * Opens ProverbDetailActivity for a tapped idiom result, passing its id and text; ISPROVERB set to
 * false is what tells it apart from proverb taps, which open the same screen.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.content.Intent
import android.view.View
import com.obvavan.admin.misheeldicandroid.model.Idiom
import com.obvavan.admin.misheeldicandroid.old.ProverbDetailActivity

class IdiomItemClickListener(private val adapter: SearchWordActivity.BlogRecyclerIdiomViewAdapter, private val idiom: Idiom): View.OnClickListener {
    override  fun onClick(view: View) {

        var intent = Intent(adapter.activity, ProverbDetailActivity::class.java).apply {
            putExtra("DICTIONARY_ID", idiom.idiomid)
            putExtra("DICTIONARY_WORD", idiom.mainidiom)
            putExtra("ISPROVERB", false)
        }
        adapter.activity.startActivity(intent)
    }

}
