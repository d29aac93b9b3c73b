/*
 * Data record for a grammar entry; every property has a default, so it can be built empty, and it
 * is Serializable for Intent extras.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar

import java.io.Serializable

data class Grammar(
    var order: Int = 0,
    var name: String = "",
    var description: String="",
    var level: String = "",
    var pageNo: Int=0,
    var bookUrl: String="",
    var bookNo: Int? = null,
    var chapter: Int? = null,
    var documentId: String = "",
    var headerCount: Int = 0
)  : Serializable {
}
