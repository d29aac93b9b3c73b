/*
 * Single shared callback that logs each received string at debug level, tagged evaluateJavascript.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.util.Log
import android.webkit.ValueCallback

object EvaluateJsCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.d("evaluateJavascript", value)
    }
}
