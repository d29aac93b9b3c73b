/*
 * Flat, string-timed form of a subtitle whose Gson keys match its property names; every property
 * has a default, so the class also has a no-argument constructor.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube.subtitle

import com.google.gson.annotations.SerializedName

data class SubtitleDoc(
    @SerializedName("start")
    var start : String = "",
    @SerializedName("end")
    var end : String = "",
    @SerializedName("text")
    var text : String = "",
    @SerializedName("translation")
    var translation : String = "",
    @SerializedName("length")
    var length : Double = 0.0,
    @SerializedName("order")
    var order : Int = 0
)
