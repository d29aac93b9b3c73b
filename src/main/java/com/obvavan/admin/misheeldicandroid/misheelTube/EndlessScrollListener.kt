/*
 * Declares a callback that receives a list position and answers with a Boolean.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

interface EndlessScrollListener {
    fun onLoadMore(position: Int): Boolean
}
