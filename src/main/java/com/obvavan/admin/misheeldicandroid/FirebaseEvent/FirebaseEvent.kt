/*
 * Forwards named analytics events, with an optional parameter bundle, to the FirebaseAnalytics
 * instance obtained from the given context.
 */
package com.obvavan.admin.misheeldicandroid.FirebaseEvent

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEvent(context: Context) {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun sendFirebaseEvent(eventName: String) {

        // No parameters are attached; the two-argument overload below does the same when given a
        // null bundle.
        firebaseAnalytics.logEvent(eventName, null)
    }

    fun sendFirebaseEvent(eventName: String, params: Bundle?) {

        firebaseAnalytics.logEvent(eventName, params)
    }
}
