/*
 * Gives a TextView, in one call, a background and text color that change between the pressed and
 * enabled states. There are three variants, and they differ only in how each
 * ThemedGradientDrawable is built: with one radius, with four corner radii, or with one radius
 * plus a stroke. Each variant builds a pressed and an enabled drawable, puts them in a
 * StateListDrawable, and builds a ColorStateList with the same two states in the same order. It
 * also makes the view clickable so the pressed state can appear. Text colors are resolved with
 * ContextCompat.getColor, so those arguments are color resource ids.
 */
package com.welriza.app.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat

object TextViewStyler {

    /**
     * 为TextView应用主题化样式
     * @param context 上下文
     * @param textView 目标TextView
     * @param enabledTextColor 启用状态文字颜色
     * @param pressedTextColor 按下状态文字颜色
     * @param enabledColor 启用状态背景颜色
     * @param pressedColor 按下状态背景颜色
     * @param radius 圆角半径
     */
    fun applyStyle(
        context: Context,
        textView: TextView,
        enabledTextColor: Int,
        pressedTextColor: Int,
        enabledColor: Int,
        pressedColor: Int,
        radius: Float
    ) {
        // 创建按下状态的背景
        val pressedDrawable = ThemedGradientDrawable(
            context,
            pressedColor,
            radius
        )

        // 创建正常状态的背景
        val enabledDrawable = ThemedGradientDrawable(
            context,
            enabledColor,
            radius
        )

        // StateListDrawable
        val stateListDrawable = StateListDrawable().apply {
            // A StateListDrawable uses the first state that matches, and a pressed view is also
            // enabled. The pressed entry must therefore stay ahead of the enabled one, or the
            // pressed background would never show.
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), enabledDrawable)
        }

        textView.background = stateListDrawable

        // 创建文字颜色选择器
        val textColors = intArrayOf(
            ContextCompat.getColor(context, pressedTextColor),
            ContextCompat.getColor(context, enabledTextColor)
        )

        val textStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )

        val textColorStateList = ColorStateList(textStates, textColors)
        textView.setTextColor(textColorStateList)

        // A view that is not clickable does not enter the pressed state on touch. Without this,
        // the pressed background and text color would never show.
        if (!textView.isClickable) {
            textView.isClickable = true
        }
    }

    /**
     * 应用不同圆角半径的样式
     */
    fun applyStyleWithRadii(
        context: Context,
        textView: TextView,
        enabledTextColor: Int,
        pressedTextColor: Int,
        enabledColor: Int,
        pressedColor: Int,
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomLeftRadius: Float,
        bottomRightRadius: Float
    ) {
        // The radii are passed to ThemedGradientDrawable with bottomRightRadius before
        // bottomLeftRadius, which differs from this method's parameter order. Both drawables use
        // the same order.
        val pressedDrawable = ThemedGradientDrawable(
            context,
            pressedColor,
            topLeftRadius,
            topRightRadius,
            bottomRightRadius,
            bottomLeftRadius
        )

        val enabledDrawable = ThemedGradientDrawable(
            context,
            enabledColor,
            topLeftRadius,
            topRightRadius,
            bottomRightRadius,
            bottomLeftRadius
        )

        // The same ordering rule as in applyStyle applies here: the pressed entry comes before the
        // enabled entry.
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), enabledDrawable)
        }

        textView.background = stateListDrawable

        val textColors = intArrayOf(
            ContextCompat.getColor(context, pressedTextColor),
            ContextCompat.getColor(context, enabledTextColor)
        )

        val textStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )

        val textColorStateList = ColorStateList(textStates, textColors)
        textView.setTextColor(textColorStateList)

        if (!textView.isClickable) {
            textView.isClickable = true
        }
    }

    /**
     * 应用带描边的样式
     */
    fun applyStyleWithColors(
        context: Context,
        textView: TextView,
        enabledTextColor: Int,
        pressedTextColor: Int,
        enabledColor: Int,
        pressedColor: Int,
        radius: Float,
        strokeWidth: Int,
        enabledStrokeColor: Int,
        pressedStrokeColor: Int
    ) {
        // Both drawables share radius and strokeWidth. Only the fill color and the stroke color
        // differ between the pressed and enabled states.
        val pressedDrawable = ThemedGradientDrawable(
            context,
            pressedColor,
            radius,
            strokeWidth,
            pressedStrokeColor
        )

        val enabledDrawable = ThemedGradientDrawable(
            context,
            enabledColor,
            radius,
            strokeWidth,
            enabledStrokeColor
        )

        // Pressed comes before enabled here too, because the first matching state wins.
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), enabledDrawable)
        }

        textView.background = stateListDrawable

        val textColors = intArrayOf(
            ContextCompat.getColor(context, pressedTextColor),
            ContextCompat.getColor(context, enabledTextColor)
        )

        val textStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )

        val textColorStateList = ColorStateList(textStates, textColors)
        textView.setTextColor(textColorStateList)

        if (!textView.isClickable) {
            textView.isClickable = true
        }
    }
}
