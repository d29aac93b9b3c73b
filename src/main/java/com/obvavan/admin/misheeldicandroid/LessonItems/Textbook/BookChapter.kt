/*
 * Serializable value holding one chapter's display fields, order, visibility flag and nested
 * contents.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import java.io.Serializable

/**
 * contentList has no default, so every constructor call must pass it, even as null.
 */
data class BookChapter(
    var title:String="",
    var subtitle:String="",
    var imageUrl:String="",
    var order:Int=0,
    var bookUrl:String="",
    var show:Boolean=false,
    var contentList:ContentList?,
    var documentId:String=""
): Serializable
