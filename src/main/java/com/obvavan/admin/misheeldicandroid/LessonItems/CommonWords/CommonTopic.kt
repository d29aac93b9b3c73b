/*
 * Serializable topic pairing a name with its category list, both defaulting to empty.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords

import java.io.Serializable
import java.util.ArrayList

data class CommonTopic(var name: String = "", var categories: ArrayList<CommonCategory> = ArrayList()): Serializable
