/*
 * Reads one reference document from Firestore and hands it to an ExampleCallback; the client
 * settings, with snapshot timestamps enabled, are applied once in init before any read. The
 * document sits at Dictionary/references/words/{wordId}/indexes/{index}.
 */
package com.obvavan.admin.misheeldicandroid

import android.util.Log

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.obvavan.admin.misheeldicandroid.model.Reference

class FirestoreHelper {
    val db = FirebaseFirestore.getInstance()
    val settings = FirebaseFirestoreSettings.Builder()
            .setTimestampsInSnapshotsEnabled(true)
            .build()

    init {
        db.firestoreSettings = settings
    }

    fun loadExample(wordId: String, index: String, callback: ExampleCallback) {
        val docRef = db.collection("Dictionary").document("references")
                .collection("words")
                .document(wordId)
                .collection("indexes")
                .document(index)

        // The callback runs asynchronously: success true with a possibly null ref when the read
        // completes, success false with null when it fails.
        docRef.get()
                .addOnSuccessListener { document ->
                    if (document != null) {
                        val ref = document.toObject(Reference::class.java)
                        callback.loaded(ref, true)
                    } else {
                        Log.d("loadExample", "No such document")
                        callback.loaded(null, true)

                    }
                }
                .addOnFailureListener { exception ->
                    Log.d("loadExample", "get failed with ", exception)
                    callback.loaded(null, false)

                }
    }


    fun parseJSONObject() {

    }
}
