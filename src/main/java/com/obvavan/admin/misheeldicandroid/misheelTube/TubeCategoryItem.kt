package com.obvavan.admin.misheeldicandroid.misheelTube

import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * JSON keys map via SerializedName, and Firestore's mapper reads the same capitalised keys via
 * PropertyName (it would otherwise look for "imageName" and so on); documentId uses its own field
 * name. Every field has a default, so a missing key keeps it.
 */
data class TubeCategoryItem(
    @SerializedName("ImageName") @get:PropertyName("ImageName") @set:PropertyName("ImageName") var ImageName: String = "",
    @SerializedName("Name") @get:PropertyName("Name") @set:PropertyName("Name") var Name: String = "",
    @SerializedName("VideoCount") @get:PropertyName("VideoCount") @set:PropertyName("VideoCount") var VideoCount: Int = 0,
    @SerializedName("Order") @get:PropertyName("Order") @set:PropertyName("Order") var Order: Int = 0,
    @SerializedName("Visible") @get:PropertyName("Visible") @set:PropertyName("Visible") var Visible: Boolean = false,
    @SerializedName("Type") @get:PropertyName("Type") @set:PropertyName("Type") var Type: String = "",
    @SerializedName("ProfileUrl") @get:PropertyName("ProfileUrl") @set:PropertyName("ProfileUrl") var ProfileUrl: String = "",
    @SerializedName("showRecent") var showRecent: Boolean = false,
    var documentId: String = ""
) : Serializable
