/*
 * A Gson-mapped word reference that holds phrase, sentence and conversation examples plus
 * definition details. parseConversations turns the flat conversation rows into one HTML example
 * per conversation index.
 */
package com.obvavan.admin.misheeldicandroid.model

import com.google.gson.annotations.SerializedName

data class Reference(
    @SerializedName("index")
    var index: Int = 0,
    @SerializedName("wordId")
    var wordId: String  = "",
    @SerializedName("indexId")
    var indexId: String = "",
    @SerializedName("phrases")
    var phrases: ArrayList<Example> = ArrayList(),
    @SerializedName("sentences")
    var sentences: ArrayList<Example> = ArrayList(),
    @SerializedName("conversations")
    var conversations: ArrayList<Example> = ArrayList(),
    @SerializedName("defDetails")
    var defDetails: ArrayList<WordDetail> = ArrayList()
) {

    // Groups conversation lines by index and joins each group, in order, into a single example.
    fun parseConversations(): ArrayList<Example> {
        val parsedConv = ArrayList<Example>()
        // Sorting before groupBy keeps the groups in ascending index order, because groupBy keeps
        // keys in first-seen order; for example, indexes 2,1,2 give group 1, then group 2.
        val indexConversations = conversations.sortedBy { it.index }.groupBy { it.index }
        for (indexGroup in indexConversations) {
            val rows = ArrayList<String>()
            indexGroup.value.sortedBy { it.order }.forEach {
                // A line with a translation becomes context<br>translation, while an empty
                // translation leaves only the context.
                if(it.translation.isNotEmpty()) {
                    rows.add("${it.context}<br>${it.translation}")
                } else {
                    rows.add("${it.context}")
                }
            }
            // Lines are separated by a blank HTML line, and an empty conversations list returns an
            // empty result.
            val conv = rows.joinToString("<br><br>")
            parsedConv.add(
                    Example(
                    index = indexGroup.key,
                    order = 0,
                    context = conv
                )
            )
        }

        return parsedConv
    }
}
