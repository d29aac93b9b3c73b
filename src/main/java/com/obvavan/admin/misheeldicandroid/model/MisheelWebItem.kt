/*
 * A Gson-mapped link entry with a title, subtitle, icon and order. Every property has a default,
 * so missing JSON keys leave empty strings, zero or false.
 */
package com.obvavan.admin.misheeldicandroid.model

import com.google.gson.annotations.SerializedName

data class MisheelWebItem (
    @SerializedName("order")
    var order: Int = 0,
    @SerializedName("title")
    var title: String = "",
    @SerializedName("subtitle")
    var subtitle: String = "",
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("link")
    var link: String = "",
    var documentId: String = "",
    @SerializedName("allowLink")
    var allowLink: Boolean = false
)
