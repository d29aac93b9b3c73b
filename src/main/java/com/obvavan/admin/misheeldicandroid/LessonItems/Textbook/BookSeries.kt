/*
 * Serializable value holding one series' display fields and its nested chapter list.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import java.io.Serializable

/**
 * chapterList has no default, so every constructor call must pass it, even null.
 */
data class BookSeries(
    var title:String="",
    var subtitle:String="",
    var imageUrl:String="",
    var order:Int=0,
    var bookUrl:String="",
    var show: Boolean = false,
    var chapterList:ChapterList?,
    var documentId: String=""
): Serializable
{
}
