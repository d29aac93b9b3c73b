/*
 * Helpers that pick a random Int from a range and a random color from a fixed palette of hex
 * strings.
 */
package com.obvavan.admin.misheeldicandroid

import android.graphics.Color

import java.util.Random

/**
 * The result lies from start up to but excluding endInclusive, e.g. (0..5) yields 0 to 4.
 */
fun ClosedRange<Int>.random() =
        Random().nextInt(endInclusive - start) +  start

/**
 * The receiver string is ignored; the color is picked at random, so equal strings can get
 * different colors.
 */
fun String.randomColor(): Int {
    val colors = arrayOf("#009999", "#0099cc", "#0099ff", "#00cc99", "#00cccc", "#336699", "#3366cc",
            "#3366ff", "#339966", "#666666", "#666699", "#6666cc", "#6666ff", "#996666", "#996699", "#999900",
            "#999933", "#99cc00", "#99cc33", "#660066", "#669933", "#990066", "#cc9900", "#cc6600",
            "#cc3300", "#cc3366", "#cc6666", "#cc6699", "#cc0066", "#cc0033", "#ffcc00", "#ffcc33",
            "#ff9900", "#ff9933", "#ff6600", "#ff6633", "#ff6666", "#ff6699", "#ff3366", "#ff3333")
    // With the 40 colors, (0..40).random() calls nextInt(40), which gives 0 to 39, and every one
    // of those is a valid index. The range end must exceed its start, or nextInt throws.
    val randomNumber = (0 .. colors.size).random()
    return Color.parseColor(colors[randomNumber])
}
