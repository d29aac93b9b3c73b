/*
 * Holds one video's id, title, date, subtitle count, length and view count, with the document ids
 * kept beside them. Because every property has a default, it can be built with no arguments, and
 * date then defaults to the moment of creation.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class YoutubeVideo(
        @SerializedName("id")
        var id : String = "",
        @SerializedName("title")
        var title : String = "",
        @SerializedName("date")
        var date: Date=Date(),
        @SerializedName("subtitlesCount")
        var subtitlesCount : Int = 0,
        @SerializedName("length")
        var length : Double =0.0,
        @SerializedName("views")
        var views : Int =0,
        var documentId: String = "",
        var parentDocumentId: String = ""
) : Serializable
