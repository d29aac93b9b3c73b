/*
 * This Serializable book record has a default for every property, so a no-argument constructor
 * exists; books holds its BookSeries entries.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import java.io.Serializable
import java.util.ArrayList

data class Textbook (var title: String = "", var subtitle: String = "", var imageUrl: String = "" , var order: Int = 0, var bookUrl: String = "", var show: Boolean = false , var books: ArrayList< BookSeries> = arrayListOf(), var documentId: String = "") : Serializable{
}
