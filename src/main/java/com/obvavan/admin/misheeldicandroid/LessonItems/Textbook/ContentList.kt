/*
 * Groups optional textbook, video and workbook content into one serializable value.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import java.io.Serializable

data class ContentList (var textbook: BookContent?,
                        var video: BookContent?,
                        var workbook: BookContent?
): Serializable
