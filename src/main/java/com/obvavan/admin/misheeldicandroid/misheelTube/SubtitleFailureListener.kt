/*
 * Failure handler for the subtitle query; it ignores the exception.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import com.google.android.gms.tasks.OnFailureListener

object SubtitleFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
    }
}
