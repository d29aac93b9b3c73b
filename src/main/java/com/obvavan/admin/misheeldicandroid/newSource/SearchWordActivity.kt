package com.obvavan.admin.misheeldicandroid.newSource

import android.content.res.Resources
import android.util.DisplayMetrics
import androidx.annotation.Dimension
import kotlin.jvm.JvmOverloads

/**
 * Defaults to system display metrics; for example, 200 dp at density 2.0 is 400 px.
 */
@Dimension(unit = Dimension.PX)
@JvmOverloads
fun <T : Number> T.dpToPx(metrics: DisplayMetrics = Resources.getSystem().displayMetrics): Float =
    this.toFloat() * metrics.density

@Dimension(unit = Dimension.DP)
@JvmOverloads
fun <T : Number> T.pxToDp(metrics: DisplayMetrics = Resources.getSystem().displayMetrics): Float =
    this.toFloat() / metrics.density
