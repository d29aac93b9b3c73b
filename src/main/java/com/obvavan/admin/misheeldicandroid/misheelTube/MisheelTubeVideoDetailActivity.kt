package com.obvavan.admin.misheeldicandroid.misheelTube

/**
 * Trims the ends and collapses whitespace runs: "  a \t b " → "a b".
 */
fun String.removeMultipleSpace() : String {
    var str = this.trim { it <= ' ' }
    var pattern = "\\s+".toRegex()
    return str.replace(pattern," ")
}
