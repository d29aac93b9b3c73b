/*
 * Shows the lesson menu as a ListView of four folding cells and routes taps by position. The last
 * two rows start other screens; the first two fold or unfold in place and report the change to the
 * adapter.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.ramotion.foldingcell.FoldingCell
import com.obvavan.admin.misheeldicandroid.Item
import com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords.CategoryTopicListActivity
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.TextbookListActivity
import com.obvavan.admin.misheeldicandroid.R

/**
 * Tab 1: the four lesson cells of LessonListAdapter. A tap on cell 0 or 1 folds or unfolds it (its
 * inner buttons open the screens); cells 2 and 3 have no inner content and open the common words
 * topics and the textbook list.
 */
class LessonItemsFragment : Fragment() {

    companion object {
        fun newInstance(): LessonItemsFragment = LessonItemsFragment()
    }

    var adapter: LessonListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lesson_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter builds every row from its position, so the items only fill the four rows.
        adapter = LessonListAdapter(requireContext(), arrayListOf(Item(), Item(), Item(), Item()))
        val listView = view.findViewById<ListView>(R.id.lessonsListView)
        listView.adapter = adapter

        // Positions are tied to the four items built above. Adding or reordering rows means
        // changing this mapping as well.
        listView.setOnItemClickListener { _, cell, position, _ ->
            when (position) {
                2 -> startActivity(Intent(requireContext(), CategoryTopicListActivity::class.java))
                3 -> startActivity(Intent(requireContext(), TextbookListActivity::class.java))
                else -> {
                    (cell as FoldingCell).toggle(false)
                    // The cell has already changed by this point; the adapter is only told which
                    // position was toggled.
                    adapter?.registerToggle(position)
                }
            }
        }
    }
}
