/*
 * Shows the list of Tube categories stored in Firestore and opens the video list for the category
 * the user taps. When the view is created, isOnline decides between starting the query and showing
 * the empty layout at once. getTubeCategoryList queries the "Tube" collection ordered by "Order".
 * Its completion listener turns the documents into TubeCategoryItem objects, builds a
 * TubeListAdapter and binds it to the ListView. Its failure listener shows the empty layout. The
 * listeners run after the call returns, so they reach the view and context through nullable
 * lookups, because the fragment may have lost them by then.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.misheelSentence.isOnline
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast

class TubeItemsFragment : Fragment() {

    companion object {
        fun newInstance(): TubeItemsFragment  = TubeItemsFragment()
    }

    /**
     * Stays null until a successful load runs while the fragment has a context, and is replaced on
     * every such load.
     */
    var adapter: TubeListAdapter?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_tube_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when {
            isOnline() -> {
                getTubeCategoryList()
            }
            else -> {
                // requireView does not throw here because onViewCreated runs after the view
                // exists.
                requireView().findViewById<LinearLayout>(R.id.tube_items_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.tube_items_progressBar).visibility = View.GONE
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Returns at once, and the results arrive later in the listeners. Each call builds a new
     * adapter and a new click listener.
     */
    fun getTubeCategoryList() {
        val db = FirebaseFirestore.getInstance()
        val settings = FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build()
        // These settings are assigned again to the shared Firestore instance on every call.
        db.firestoreSettings = settings

        val tubeCategoryRef = db.collection("Tube").orderBy("Order")

        tubeCategoryRef.get()
            .addOnCompleteListener {
                // The progress bar is hidden whether or not the query succeeded.
                if (view?.findViewById<ProgressBar>(R.id.tube_items_progressBar) != null) view?.findViewById<ProgressBar>(R.id.tube_items_progressBar)?.visibility = View.GONE

                if (it.isSuccessful) {
                    val querySnapshot = it.result
                    val tubeListData = querySnapshot?.documents
                    Log.d("tubeListData",tubeListData.toString())
                    val tubeListResult = ArrayList<TubeCategoryItem>()
                    when {
                        querySnapshot != null -> {
                            tubeListData?.forEach {
                                val snapshotData = it.toObject(TubeCategoryItem::class.java)
                                if (snapshotData != null) {
                                    // toObject fills only the document's fields, so the Firestore
                                    // document id is copied in by hand.
                                    snapshotData.documentId = it.id
                                    // Hidden categories are skipped, except this one
                                    if (snapshotData.Visible || snapshotData.Name == "Сэбаши") {
                                        tubeListResult.add(snapshotData)
                                    }
                                }

                            }
                            Log.d("tubeListResult",tubeListResult.toString())
                        }
                    }
                    // With no context attached, adapter keeps its previous value, which the
                    // ListView below then receives.
                    if (context != null) {
                        adapter = context?.let { TubeListAdapter(it, tubeListResult) }
                        adapter?.setDefaultRequestBtnClickListener {
                            OnuiiToast.makeOnuiiText(context, "DEFAULT HANDLER FOR ALL BUTTONS", Toast.LENGTH_SHORT).show()
                        }

                    }
                    if (view?.findViewById<ListView>(R.id.tubeListView) != null) {
                        val listView: ListView? = view?.findViewById<ListView>(R.id.tubeListView)
                        // position indexes tubeListResult, the same list passed to the adapter.
                        // For example, tapping row 2 opens the third category kept by the filter.
                        listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                            val itemValue = tubeListResult[position]

                            context?.let { wrapctx ->
                                FirebaseEvent(context = wrapctx).sendFirebaseEvent("Misheel_Tube_click", Bundle().apply {
                                        putString("category", itemValue.Name)
                                    })

                                val intent = Intent(wrapctx, MisheelTubeVideoListActivity::class.java)
                                intent.putExtra("SELECTED_CATEGORY",itemValue)
                                wrapctx.startActivity(intent)
                            }
                        }
                        listView?.adapter = adapter
                        adapter?.notifyDataSetChanged()
                    }


                }
            }

            .addOnFailureListener {
                // The empty layout is shown only here and in the offline branch. A completed but
                // unsuccessful task only hides the progress bar.
                view?.findViewById<LinearLayout>(R.id.tube_items_empty_layout)?.visibility = View.VISIBLE
                if (view?.findViewById<ProgressBar>(R.id.tube_items_progressBar) != null) view?.findViewById<ProgressBar>(R.id.tube_items_progressBar)?.visibility = View.GONE
            }

    }

}
