/*
 * Builds a GradientDrawable in a single constructor call from a color resource, corner radii and
 * an optional stroke. The radius forms apply either one radius to all corners or four per-corner
 * radii, and the stroke forms add an outline. Color arguments whose names end in Id are resolved
 * through ContextCompat against the given context.
 */
package com.welriza.app.util

import android.content.Context
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

class ThemedGradientDrawable : GradientDrawable {

    constructor(
            context: Context,
            colorId: Int,
            radius: Float
    ) : super() {
        setColor(ContextCompat.getColor(context, colorId))
        cornerRadius = radius
    }

    constructor(
            context: Context,
            colorId: Int,
            topLeftRadius: Float,
            topRightRadius: Float,
            rightBottomRadius: Float,
            leftBottomRadius: Float
    ) : super() {
        setColor(ContextCompat.getColor(context, colorId))
        // cornerRadii takes eight values, an x and y radius per corner, in the order top-left,
        // top-right, bottom-right, bottom-left; each value is repeated so every corner is
        // circular. For example, (8, 8, 0, 0) rounds only the top edge.
        cornerRadii = floatArrayOf(
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                rightBottomRadius,
                rightBottomRadius,
                leftBottomRadius,
                leftBottomRadius
        )
    }

    constructor(
            context: Context,
            colorId: Int,
            radius: Float,
            strokeWidth: Int,
            strokeColorId: Int
    ) : super() {
        setColor(ContextCompat.getColor(context, colorId))
        cornerRadius = radius
        // strokeWidth is in pixels, as GradientDrawable.setStroke expects.
        setStroke(strokeWidth, ContextCompat.getColor(context, strokeColorId))
    }

    constructor(
            context: Context,
            colorId: Int,
            topLeftRadius: Float,
            topRightRadius: Float,
            rightBottomRadius: Float,
            leftBottomRadius: Float,
            strokeWidth: Int,
            strokeColor: Int
    ) : super() {
        setColor(ContextCompat.getColor(context, colorId))
        cornerRadii = floatArrayOf(
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                rightBottomRadius,
                rightBottomRadius,
                leftBottomRadius,
                leftBottomRadius
        )
        // Here strokeColor is passed straight through as a color value, not resolved as a resource
        // like strokeColorId in the other stroke constructor.
        setStroke(strokeWidth, strokeColor)
    }

}
