package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment

/**
 * Returns true while a network is connected or connecting, and false when there is no active
 * network.
 */
fun Activity.isOnline(): Boolean {
    val conMgr = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    return conMgr.activeNetworkInfo != null && conMgr.activeNetworkInfo!!.isConnectedOrConnecting
}
fun Fragment.isOnline(): Boolean {
    // Call this only while the fragment is attached. A null activity makes the non-null cast
    // throw.
    val conMgr = this.activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    return conMgr.activeNetworkInfo != null && conMgr.activeNetworkInfo!!.isConnectedOrConnecting
}
