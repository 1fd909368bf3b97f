/*
 * Stores each Boolean from a flow into a Compose MutableState, so a composable that reads it sees
 * the latest value.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Collector for scroll-at-top state.
internal class ScrollFlagCollector(private val state: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Each emitted value replaces the previous one.
        state.value = value
    }
}
