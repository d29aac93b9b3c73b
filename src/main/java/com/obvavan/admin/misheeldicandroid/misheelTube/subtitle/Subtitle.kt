/*
 * Holds one subtitle cue with its timing, text lines and translation; length defaults to end minus
 * start seconds.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube.subtitle

data class Subtitle(
    var order : Int,
    var documentId : String = "",
    var startTime : Time, var  endTime : Time, var textArray: ArrayList<String> = arrayListOf(),
    var translation : String = "",
    var length: Double = endTime.timeInSeconds - startTime.timeInSeconds
)
