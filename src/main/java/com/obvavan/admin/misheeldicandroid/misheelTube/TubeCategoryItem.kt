package com.obvavan.admin.misheeldicandroid.misheelTube

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * JSON keys map via SerializedName, and documentId uses its own field name. Every field has a
 * default, so a missing key keeps it.
 */
data class TubeCategoryItem(
    @SerializedName("ImageName") var ImageName: String = "",
    @SerializedName("Name") var Name: String = "",
    @SerializedName("VideoCount") var VideoCount: Int = 0,
    @SerializedName("Order") var Order: Int = 0,
    @SerializedName("Visible") var Visible: Boolean = false,
    @SerializedName("Type") var Type: String = "",
    @SerializedName("ProfileUrl") var ProfileUrl: String = "",
    @SerializedName("showRecent") var showRecent: Boolean = false,
    var documentId: String = ""
) : Serializable
