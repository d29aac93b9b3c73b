/*
 * Builds the home list by handing eight blank rows to FoldingCellListAdapter and passing taps from
 * the list view back to the adapter. Once the rows are laid out, today's word cell is unfolded and
 * the adapter is told about it. On every resume, a shared-preference flag decides whether the
 * adapter reloads the word of the day. The adapter field exists so that onResume can reach the
 * adapter, and it is null until onViewCreated runs.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.ramotion.foldingcell.FoldingCell
import com.obvavan.admin.misheeldicandroid.FoldingCellListAdapter
import com.obvavan.admin.misheeldicandroid.Item
import com.obvavan.admin.misheeldicandroid.R

/**
 * Home tab: the search bar, today's word, a noun, a verb, an adjective, an idiom, a proverb and a
 * banner, as folding cells of FoldingCellListAdapter. A tap on a cell folds or unfolds it.
 */
class ListItemsFragment : Fragment() {

    companion object {
        fun newInstance(): ListItemsFragment = ListItemsFragment()
    }

    var adapter: FoldingCellListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One row per position the adapter knows: 0 search bar, 1 to 6 cells, 7 banner.
        val items = ArrayList<Item>()
        // The items are blank, so each row's content comes from its position alone; eight items
        // give positions 0 to 7.
        for (i in 0..7) {
            items.add(Item())
        }
        // The adapter posts the quote through Activity.runOnUiThread, so it gets the activity.
        val cellAdapter = FoldingCellListAdapter(requireActivity(), items)
        adapter = cellAdapter
        val listView = view.findViewById<ListView>(R.id.mainListView)
        listView.adapter = cellAdapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, cell, position, _ ->
            if (cell is FoldingCell) {
                cell.toggle(false)
                cellAdapter.registerToggle(position)
            }
        }
        // Today's word starts unfolded once the list has built its rows.
        listView.post {
            val firstCell = cellAdapter.firstCell
            // firstCell is null when row 1 has not been built yet, and the isUnfolded check keeps
            // the cell from being unfolded and registered twice.
            if (firstCell != null && !firstCell.isUnfolded) {
                firstCell.unfold(true)
                cellAdapter.registerUnfold(1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set by the word-of-the-day settings when they changed: pick and schedule the words again.
        val globalPreference = requireActivity().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
        if (globalPreference.getBoolean("wordOfDayUpdated", false)) {
            adapter?.wordOfDayView()
            // The flag is cleared once the words are reloaded, so later resumes skip the reload
            // until the settings set the flag again.
            globalPreference.edit().putBoolean("wordOfDayUpdated", false).commit()
        }
    }
}
