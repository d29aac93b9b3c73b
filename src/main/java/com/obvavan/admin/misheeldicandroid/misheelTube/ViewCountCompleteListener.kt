/*
 * Reads the fetched video document's "views" field and writes that value plus one back to the same
 * document. It acts only when the task succeeded and returned a snapshot. A document without a
 * views field gets null from getLong and is left unchanged, so its count is never started here.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot

class ViewCountCompleteListener(var viewDocument:DocumentReference ) : OnCompleteListener<DocumentSnapshot?> {

    override fun onComplete(task: Task<DocumentSnapshot?>) {
        if(task.isSuccessful)
        {
            if(task.result != null){
                Log.d("viewInt", task.result.toString())
                val views:Long? = task.result!!.getLong("views")
                Log.d("viewInt", views.toString())
                if(views!=null)
                    viewDocument.update("views", views.toInt() + 1)
            }
        }
    }
}
