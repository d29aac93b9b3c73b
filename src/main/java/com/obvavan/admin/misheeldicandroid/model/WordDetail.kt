/*
 * Models one detail entry of a word, read from JSON by Gson, that can sit in a reference list
 * beside examples. Besides the serialized fields it keeps the linked Word and the list flags that
 * ReferenceItem sets when it appends the entry.
 */
package com.obvavan.admin.misheeldicandroid.model

import com.google.gson.annotations.SerializedName

data class WordDetail(
    @SerializedName("wordId") var wordId: String = "",
    @SerializedName("index") var index: Int = 0,
    @SerializedName("infoName") var infoName: String = "",
    @SerializedName("infoDetail") var infoDetail: String = "",
    @SerializedName("isRootInfo") var isRootInfo: Boolean = false,
    @SerializedName("wordLinks") var wordLinks: ArrayList<String> = arrayListOf()
) : ReferenceProtocol {

    var detailWord: Word? = null

    override var isFirst: Boolean = false
    override var isLast: Boolean = false
    override var type: String = ""

    /**
     * Any other type, including the empty default, gives an empty label.
     */
    override fun getTypeInfo(): String { return when (type) {
        "detail" -> return "Тайлбар"
        "phrase" -> return "Жишээ хэлц"
        "conversation" ->  return "Жишээ харилцан яриа"
        "sentence" ->  return "Жишээ өгүүлбэр"
        else -> return ""
    }}
}
