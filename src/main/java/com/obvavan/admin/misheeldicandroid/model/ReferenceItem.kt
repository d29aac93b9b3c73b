/*
 * Gathers examples and word details under one definition into a single references list, kept in
 * the order they are appended. Each append call tags its items with the given type and sets
 * isFirst only on the first item of that call, so the order of calls decides where each batch
 * starts. Details whose trimmed infoDetail is a whole number are linked to the stored Word with
 * that id.
 */
package com.obvavan.admin.misheeldicandroid.model

import android.content.Context
import com.obvavan.admin.misheeldicandroid.RealmUtility
import io.realm.Realm

class ReferenceItem (var definition: Definition,  var references: ArrayList<ReferenceProtocol> = arrayListOf()) {


    fun appendExamples(examples:ArrayList<Example>, type:String) {
        for ((i, item) in  examples.withIndex() ) {
            item.isFirst = i == 0
            // For "conversation", isLast marks the last item of each index group. For example,
            // with 3 items sharing an index, the third of them is marked. Other types leave isLast
            // untouched.
            if (type == "conversation") {
                val filtered = examples.filter{ it.index == item.index}
                item.isLast = filtered.last() === item
            }
            item.type = type
            references.add(item)
        }
    }

    fun appendDetails(details:ArrayList<WordDetail>, type:String, context: Context) {
        for ((i, item) in details.withIndex() ) {
            item.isFirst = i == 0
            item.type = type
            item.detailWord = checkWordDetail(item, context)
            references.add(item)
        }
    }

    fun checkWordDetail(expItem: WordDetail, context: Context): Word? {
        val detailVl = expItem.infoDetail.trim()
        // A value such as " 42" trims to "42", parses, and is then matched as the string "42"
        // against wordId; non-numeric text skips the lookup and gives null.
        if (detailVl.toIntOrNull() != null) {
            Realm.init(context)
            val realm: Realm = Realm.getInstance(RealmUtility.getDefaultConfig())
            return realm.where(Word::class.java).equalTo("wordId", detailVl).findFirst()
        }
        return null
    }
}
