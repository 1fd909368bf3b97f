/*
 * Maps each upstream value, taken as a scroll offset, to a flag that is true only when that offset
 * and the grid's first visible item index are both zero.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.FlowCollector

// Collector for scroll state flow.
internal class AtTopCollector(
    private val collector: FlowCollector<Boolean>,
    private val state: LazyGridState
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null or non-Number value makes this cast throw.
        val offset = (value as Number).toInt()
        // The index is read from the grid when emit runs, so offset 0 with index 3 gives false.
        val atTop = offset == 0 && state.firstVisibleItemIndex == 0
        collector.emit(atTop)
    }
}
