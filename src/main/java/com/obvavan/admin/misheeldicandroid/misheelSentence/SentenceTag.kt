package com.obvavan.admin.misheeldicandroid.misheelSentence

/**
 * A tappable piece of text; the adapter fills in its on-screen position and size once laid out.
 */
data class SentenceTag(
    var text: String? = null,
    var xPos: Int? = null,
    var yPos: Int? = null,
    var width: Int? = null,
    var height: Int? = null
)
