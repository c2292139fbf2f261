/*
 * Converts between dp, sp and pixels using the system display metrics rather than any activity's
 * metrics. It also reimplements the unit-to-pixel formula of TypedValue.applyDimension.
 */
package com.evnorix.utils

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue

/**
 * 功能: 单位转换工具
 */
fun dp2px(dpVal: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dpVal, Resources.getSystem().displayMetrics).toInt()


/**
 * toInt truncates toward zero, so 10.7 px becomes 10.
 */
fun sp2px(spVal: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, spVal, Resources.getSystem().displayMetrics).toInt()

/**
 * With a density of 2.0, 30 px gives 15 dp.
 */
fun px2dp(pxVal: Float): Float = pxVal / Resources.getSystem().displayMetrics.density

fun px2sp(pxVal: Float): Float = pxVal / Resources.getSystem().displayMetrics.scaledDensity

/**
 * TypedValue.applyDimension 函数抽取出来
 */
fun applyDimension(unit: Int, value: Float, metrics: DisplayMetrics): Float {
    when (unit) {
        TypedValue.COMPLEX_UNIT_PX -> return value
        TypedValue.COMPLEX_UNIT_DIP -> return value * metrics.density
        TypedValue.COMPLEX_UNIT_SP -> return value * metrics.scaledDensity
        // A point is 1/72 inch and a millimetre is 1/25.4 inch, both scaled by the horizontal dpi;
        // at an xdpi of 320, 72 pt gives 320 px.
        TypedValue.COMPLEX_UNIT_PT -> return value * metrics.xdpi * (1.0f / 72)
        TypedValue.COMPLEX_UNIT_IN -> return value * metrics.xdpi
        TypedValue.COMPLEX_UNIT_MM -> return value * metrics.xdpi * (1.0f / 25.4f)
    }
    // Any unit not listed gives 0.
    return 0f
}
