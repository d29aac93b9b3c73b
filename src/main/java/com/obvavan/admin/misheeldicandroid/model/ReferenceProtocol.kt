package com.obvavan.admin.misheeldicandroid.model

/**
 * isFirst marks the start of an appended batch, and isLast the end of each conversation's index
 * group. getTypeInfo turns type into a display label.
 */
interface ReferenceProtocol {

    var isFirst: Boolean
    var isLast: Boolean
    var type: String

    fun getTypeInfo(): String
}
