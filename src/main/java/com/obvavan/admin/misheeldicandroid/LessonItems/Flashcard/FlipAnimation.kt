/*
 * Turns a view about its vertical centre line as a card flip, hiding fromView and showing toView
 * at the halfway point. The angle runs from 0 to 90 degrees, then from -90 back to 0, so the
 * incoming view ends face-on. forward flips the sign to pick the direction. reverse swaps the
 * views so the same object flips back, and initialize must run first to set the centre and camera.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard

import android.graphics.Camera
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation

class FlipAnimation(private var fromView: View?,
                    private var toView: View?,
                    animationDuration: Int,
                    var forward: Boolean = true
): Animation() {
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var camera: Camera? = null

    init {
        duration = animationDuration.toLong()
        // The last frame has angle 0, so not keeping the transform after the end leaves the view
        // unrotated.
        fillAfter = false
        interpolator = AccelerateDecelerateInterpolator()

    }

    fun reverse() {
        forward = false
        val switchView = toView
        toView = fromView
        fromView = switchView
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)

        // Integer division: a width of 301 gives a centre of 150.0.
        centerX = (width/2).toFloat()
        centerY = (height/2).toFloat()
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Angle in radians (PI * time) converted to degrees
        val degrees: Float = (interpolatedTime.toDouble() * Math.PI * 180.0 / Math.PI).toFloat()
        var flipAngle: Float = degrees
        // At time 0.75, degrees is 135 and the angle becomes -45, or 45 when forward.
        if (interpolatedTime >= .5f) {
            flipAngle = degrees - 180.0f
            fromView!!.visibility = View.GONE
            toView!!.visibility = View.VISIBLE
        }

        if (forward){
            flipAngle = -flipAngle
        }

        val matrix = t.matrix
        // save and restore stop each frame's rotation from adding onto the camera's state for the
        // next frame.
        camera!!.save()
        camera!!.rotateY(flipAngle)
        camera!!.getMatrix(matrix)
        camera!!.restore()
        // Moving to the centre before rotating and back after makes the view pivot on its middle
        // instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)

    }
}
