/*
 * Treats a large gap between the root view's height and the search layout's height as an open soft
 * keyboard. It hides showAllButton while the gap is large and shows it again 50 ms after the gap
 * closes, on every global layout pass of search_word_layout.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RelativeLayout
import com.obvavan.admin.misheeldicandroid.R

class KeyboardLayoutListener(private val activity: SearchWordActivity): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if(activity.findViewById<RelativeLayout>(R.id.search_word_layout) != null)
        {
            val heightDiff = activity.findViewById<RelativeLayout>(R.id.search_word_layout).rootView.height - activity.findViewById<RelativeLayout>(R.id.search_word_layout).height

            // The threshold is in pixels from the system density: at density 2.0, 200 dp is 400
            // px, so a 500 px gap counts as a keyboard.
            if (heightDiff > 200.dpToPx()) { // if more than 200 dp, it's probably a keyboard...
                Log.d("realmRecyclerView", "keyboard is open")
                val menuButton = activity.findViewById<Button>(R.id.showAllButton)
                menuButton.visibility = View.GONE
            } else {
                Log.d("realmRecyclerView", "keyboard is hide")
                // Handler() binds to the current thread's looper, which is the main thread during
                // layout callbacks.
                val handler = Handler()
                handler.postDelayed({
                    val menuButton = activity.findViewById<Button>(R.id.showAllButton)
                    menuButton.visibility = View.VISIBLE
                }, 50)

            }
        }

    }
}
