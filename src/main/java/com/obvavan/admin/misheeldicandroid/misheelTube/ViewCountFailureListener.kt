/*
 * Failure handler for the view-count read; it ignores the exception.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import com.google.android.gms.tasks.OnFailureListener

object ViewCountFailureListener: OnFailureListener {
    override fun onFailure(exception: Exception) {
    }
}
