/*
 * Gives callers a no-argument function that reads the grid's current first-visible-item scroll
 * offset.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState

// First visible scroll offset provider.
internal class FirstVisibleOffsetLambda(private val state: LazyGridState) : () -> Int {
    override fun invoke(): Int {
        // The value is read fresh on each call.
        return state.firstVisibleItemScrollOffset
    }
}
