package com.obvavan.admin.misheeldicandroid

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

/**
 * Both builders give a white chip with corner radius 40f and a bgColor stroke, each on its own
 * mutated copy so chips do not share one state; the cast throws if the chips resource is not a
 * GradientDrawable.
 */
object ColorUtility {
    fun selectedTagBackground(context: Context, bgColor:Int, strokeWidth:Int):Drawable {

        var drawable = ContextCompat.getDrawable(context, R.drawable.chips)!!.mutate() as GradientDrawable
        drawable.cornerRadius = 40f
        drawable.setColor(Color.WHITE)
        drawable.setStroke(strokeWidth, bgColor)
        return drawable
    }

    fun tagBackground(context: Context, bgColor:Int, strokeWidth:Int):Drawable {
        val drawable = ContextCompat.getDrawable(context, R.drawable.chips)!!.mutate() as GradientDrawable
        drawable.cornerRadius = 40f
        drawable.setColor(Color.WHITE)
        drawable.setStroke(strokeWidth, bgColor)
        return drawable
    }
}
