package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import slider.Slider
import slider.SliderState
import theme.AppColors

/**
 * FILE: NewReportPageComposables.kt
 * ROLE: Holds the slider composable used by the New Report page.
 */
object NewReportPageComposables {
    /**
     * State and width come from the caller; only the thumb color is fixed, taken from the theme.
     */
    val sliderLambda: @Composable ((SliderState, Dp) -> Unit) = { state, width ->
        Slider(
            state = state,
            width = width,
            thumbColor = AppColors.sliderThumb()
        )
    }
}
