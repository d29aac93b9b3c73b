/*
 * Holds one CD's track count and storage folder name; it is Serializable so the list can travel in
 * a Bundle.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import java.io.Serializable

data class Track (
        var trackCount: Int = 0,
        var trackUrl: String = ""
) : Serializable
