/*
 * Converts a colon-separated timestamp to seconds once, at construction, and keeps the original
 * text; Subtitle subtracts two of these to get its length.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube.subtitle

import android.util.Log

class Time (timeStamp : String, ) {
    var timeInString = timeStamp
    var timeInSeconds = 0.0

    // Parses "hours:minutes:seconds" into a total number of seconds
    init {
        var timeStampList = timeStamp.split(":")
        var seconds = timeStampList.last().toDoubleOrNull()
        Log.d("Timer", seconds.toString())
        // A non-numeric seconds part leaves timeInSeconds at 0.0 and skips the minutes and hours.
        if (seconds != null) {
            timeInSeconds = seconds
            var part = timeStampList[1].toIntOrNull()
            Log.d("Timer", part.toString())
            if (part != null) {
                timeInSeconds += part * 60.0
            }
            timeStampList.dropLast(1)
            part = timeStampList[0].toIntOrNull()
            Log.d("Timer", part.toString())
            if (part != null) {
                // Example: "01:02:03.5" gives 3.5 + 2×60 + 1×3600 = 3723.5.
                timeInSeconds += part * 3600.0
            }
        }
    }
}
