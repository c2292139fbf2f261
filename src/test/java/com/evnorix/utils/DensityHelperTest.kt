/*
 * Checks the top-level unit conversions against the system metrics and applyDimension against
 * fixed metrics. Under the 440dpi qualifier the density is 440 / 160 = 2.75.
 */
package com.evnorix.utils

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "440dpi")
class DensityHelperTest {
    /**
     * A getter, so every read fetches the system metrics anew.
     */
    private val system get() = Resources.getSystem().displayMetrics

    /** density 2, scaledDensity 3, xdpi 144 (ydpi differs, so using it would show). */
    private val metrics = DisplayMetrics().apply {
        density = 2f
        scaledDensity = 3f
        xdpi = 144f
        ydpi = 300f
    }

    @Test
    fun dp2pxAndSp2pxScaleBySystemMetricsAndTruncate() {
        assertEquals(2.75f, system.density, 0f)
        assertEquals(2.75f, system.scaledDensity, 0f)
        // 10 × 2.75 = 27.5, and the conversion to Int drops the fraction.
        assertEquals(27, dp2px(10f)) // 27.5 truncated
        assertEquals(27, sp2px(10f)) // 27.5 truncated
    }

    @Test
    fun px2dpAndPx2spDivideBySystemMetrics() {
        assertEquals(55f / system.density, px2dp(55f), 1e-4f)
        // 55 / 2.75 = 20.
        assertEquals(20f, px2dp(55f), 1e-4f)
        assertEquals(10f, px2sp(27.5f), 1e-4f)
    }

    @Test
    fun applyDimensionScalesPxDipAndSpByDensity() {
        assertEquals(7f, applyDimension(TypedValue.COMPLEX_UNIT_PX, 7f, metrics), 0f)
        assertEquals(20f, applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics), 1e-4f)
        assertEquals(30f, applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, metrics), 1e-4f)
    }

    @Test
    fun applyDimensionScalesPtInAndMmByXdpi() {
        // One point is 1/72 inch, so 72 pt is one inch, or xdpi = 144 px; 2 in is 288 px; 25.4 mm
        // is one inch, or 144 px.
        assertEquals(144f, applyDimension(TypedValue.COMPLEX_UNIT_PT, 72f, metrics), 1e-3f)
        assertEquals(288f, applyDimension(TypedValue.COMPLEX_UNIT_IN, 2f, metrics), 1e-3f)
        assertEquals(144f, applyDimension(TypedValue.COMPLEX_UNIT_MM, 25.4f, metrics), 1e-3f)
    }

    @Test
    fun applyDimensionGivesZeroForAnUnknownUnit() {
        // 99 is not one of the TypedValue unit constants.
        assertEquals(0f, applyDimension(99, 5f, metrics), 0f)
    }
}
