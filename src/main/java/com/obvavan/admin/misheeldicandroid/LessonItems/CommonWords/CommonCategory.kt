/*
 * Serializable record of a category's code, name and count, all strings defaulting to empty.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords

import java.io.Serializable

data class CommonCategory(var code: String = "", var name: String = "", var count: String = ""):Serializable
