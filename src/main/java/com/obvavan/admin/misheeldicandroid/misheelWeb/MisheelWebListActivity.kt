/*
 * Shows a vertical list of websites read from the Firestore collection Dictionary/websites/list,
 * sorted by each document's "order" field, under a styled toolbar and a banner ad. onCreate sets
 * up the toolbar and then starts the query in getWebListItems. The query runs asynchronously, so
 * the RecyclerView gets its layout manager and adapter only inside the completion callback, and
 * only after a successful read. Tapping a row logs an analytics event and opens MisheelWebActivity
 * with that row's link and allowLink flag. The toolbar search action opens MisheelWebActivity with
 * an empty URL.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.model.MisheelWebItem
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener
import java.util.ArrayList

class MisheelWebListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_misheel_web_list)

        // The icon is set on the Toolbar before it becomes the support action bar, so it appears
        // as the navigation button that onSupportNavigateUp handles.
        findViewById<Toolbar>(R.id.webListToolbar).setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(findViewById<Toolbar>(R.id.webListToolbar))

        // createFromAsset reads the font from the APK assets on every onCreate and throws if the
        // asset path does not exist.
        val myTypeface = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")
        findViewById<TextView>(R.id.webListToolbarTitle).setTypeface(myTypeface)
        // Html.fromHtml renders the tail as small red superscript text after a hair space, so the
        // title is not plain text.
        findViewById<TextView>(R.id.webListToolbarTitle).text = Html.fromHtml("Мишээл Вэб<font color='red'><sup><small>&hairsp;Beta</small></sup></color>")

        // This returns before any data arrives, so the ad request below is sent without waiting
        // for the list.
        getWebListItems()

        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.webListAdsView).loadAd(adRequest)
    }

    override fun onBackPressed() {
        Log.d("CDA", "onBackPressed Called")
        super.onBackPressed()
    }

    /**
     * Closing the activity returns to whatever screen is below it in the back stack.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_web_button, menu)
        return true
    }

    /**
     * A null item has no id, so it matches no branch and goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here.
        when (item?.itemId) {
            R.id.action_web_search -> {
                val intentWebSearch= Intent(this, MisheelWebActivity::class.java).apply {
                    // The URL is empty and ALLOW_LINK is not set, unlike a row tap, which passes
                    // both.
                    putExtra("WEB_URL", "")
                }
                this.startActivity(intentWebSearch)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Fetches the list once and builds a new adapter from the result; nothing is cached between
     * calls.
     */
    fun getWebListItems() {
        val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
        val settings = FirebaseFirestoreSettings.Builder()
            .setTimestampsInSnapshotsEnabled(true)
            .build()
        // Firestore accepts settings only before the shared instance is first used, so this
        // assignment must come before the query below.
        firestore.firestoreSettings = settings

        val listRef: CollectionReference = firestore
            .collection("Dictionary")
            .document("websites")
            .collection("list")

        // With orderBy, Firestore leaves out any document that has no "order" field, so such
        // entries never reach the list.
        val query = listRef.orderBy("order")
        query.get()
            .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                override fun onComplete(@NonNull task: Task<QuerySnapshot>) {
                    // A failed task skips every step below, so the RecyclerView is left without an
                    // adapter.
                    if (task.isSuccessful()) {
                        val document = task.getResult()


                        Log.d("webListData", document?.documents.toString())

                        var webItems = ArrayList<MisheelWebItem>()

                        // A null result still leads to an adapter, but its list is empty.
                        if(document != null) {
                            for (data in document.documents) {
                                // toObject maps document fields onto MisheelWebItem, and a null
                                // result is skipped rather than added.
                                val webItem =
                                    data.toObject(MisheelWebItem::class.java)

                                if(webItem != null) {
                                    // The Firestore document id is not one of its fields, so it is
                                    // copied onto the item by hand.
                                    webItem.documentId = data.id
                                    webItems.add(webItem)
                                }
                            }

                            Log.d("webListResult", webItems.size.toString())
                        }

                        val adapter = MisheelWebListAdapter(webItems, this@MisheelWebListActivity)

                        adapter.setWordOnClickListener(object :
                            OnRecyclerItemClickListener {
                            // position is the adapter index that was bound to the row, and tag is
                            // the item at that index.
                            override fun onItemClick(position: Int, tag: Any) {

                                // The adapter passes the tapped MisheelWebItem as "tag". Any
                                // other type is ignored.
                                val misheelWebItem = tag as? MisheelWebItem

                                if(misheelWebItem != null) {

                                    val intentWebSearch= Intent(this@MisheelWebListActivity, MisheelWebActivity::class.java).apply {
                                        // The flag and the link both come from the tapped
                                        // document, so MisheelWebActivity gets per-site settings.
                                        putExtra("ALLOW_LINK", misheelWebItem.allowLink)
                                        putExtra("WEB_URL", misheelWebItem.link)
                                    }
 
                                    var firebaseEvent: FirebaseEvent = FirebaseEvent(this@MisheelWebListActivity)
                                    val bundle = Bundle()
                                    bundle.putString("url", misheelWebItem.link)
                                    // The event is sent before the new activity starts and records
                                    // the link in its "url" parameter.
                                    firebaseEvent.sendFirebaseEvent("Misheel_Web_click", bundle)


                                    this@MisheelWebListActivity.startActivity(intentWebSearch)
                                }
                            }
                        })

                        // The layout manager is assigned here rather than in onCreate, together
                        // with the adapter, once the data has arrived.
                        findViewById<RecyclerView>(R.id.webListRecyclerView).layoutManager = LinearLayoutManager(this@MisheelWebListActivity, RecyclerView.VERTICAL, false)
                        findViewById<RecyclerView>(R.id.webListRecyclerView).adapter = adapter
                        adapter.notifyDataSetChanged()

                    }
                }
            }).addOnFailureListener {

            }
    }
}
