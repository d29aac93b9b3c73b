/*
 * Holds one verb conjugation as read by Gson, with each JSON key mapped onto a mutable property
 * through @SerializedName.
 */
package com.obvavan.admin.misheeldicandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys leave empty strings or lists; title has no
 * annotation and so maps only under its own name.
 */
data class VerbConjugation(
    @SerializedName("type") var type: String = "",
    @SerializedName("value") var value: String = "",
    @SerializedName("infinitive") var infinitive: String = "",
    @SerializedName("conjugation_name") var conjugationName: String = "",
    @SerializedName("conjugation_translation") var conjugationTranslation: String = "",
    @SerializedName("conjugated") var conjugated: String = "",
    @SerializedName("pronunciation") var pronunciation: String = "",
    @SerializedName("romanized") var romanized: String = "",
    @SerializedName("reasons") var reasons: ArrayList<String> = arrayListOf(),
    var title: String = ""
)
