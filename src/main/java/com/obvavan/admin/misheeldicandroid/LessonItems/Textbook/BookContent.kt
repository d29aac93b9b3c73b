/*
 * Serializable value for one content entry: display text, image and book links, order, visibility
 * flag.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import java.io.Serializable

data class BookContent(
    var title:String="",
    var subtitle:String="",
    var imageUrl:String="",
    var order:Int=0,
    var bookUrl:String="",
    var show: Boolean = false
): Serializable
