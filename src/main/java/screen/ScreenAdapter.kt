package screen

import android.util.DisplayMetrics

/**
 * Scales the display metrics so that the screen is DESIGN_WIDTH_DP wide whatever the device, the
 * width the layouts are drawn for; text keeps the user's font scale.
 */
object ScreenAdapter {
    private const val DESIGN_WIDTH_DP = 360f

    fun adapt(displayMetrics: DisplayMetrics) {
        val density = displayMetrics.widthPixels / DESIGN_WIDTH_DP
        displayMetrics.scaledDensity = density * displayMetrics.scaledDensity / displayMetrics.density
        displayMetrics.density = density
        displayMetrics.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * density).toInt()
    }
}
