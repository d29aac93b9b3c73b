package com.obvavan.admin.misheeldicandroid.model

/**
 * isFirst and isLast mark the edges of an appended batch. getTypeInfo turns type into a display
 * label.
 */
interface ReferenceProtocol {

    var isFirst: Boolean
    var isLast: Boolean
    var type: String

    fun getTypeInfo(): String
}
