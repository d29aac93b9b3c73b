/*
 * A Gson-mapped example entry, holding context text and an optional translation ordered by index
 * and order, that also carries ReferenceProtocol's type and first/last flags.
 */
package com.obvavan.admin.misheeldicandroid.model

import com.google.gson.annotations.SerializedName

data class Example(
    @SerializedName("index")
    var index: Int = 0,
    @SerializedName("order")
    var order: Int = 0,
    @SerializedName("context")
    var context: String = "",
    @SerializedName("translation")
    var translation: String = ""
) : ReferenceProtocol {
    override var type: String = ""
    override var isFirst: Boolean = false
    override var isLast: Boolean = false
    /**
     * An empty or unknown type gives an empty label, and every label ends with a space.
     */
    override fun getTypeInfo(): String =
        when(type) {
            "detail" -> "Тайлбар "
            "phrase" -> "Жишээ хэлц "
            "conversation" -> "Жишээ харилцан яриа "
            "sentence" -> "Жишээ өгүүлбэр "
            else -> ""
      }
}
