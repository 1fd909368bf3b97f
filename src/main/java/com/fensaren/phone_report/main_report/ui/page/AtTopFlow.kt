/*
 * Wraps an upstream flow so that each collection passes its values through AtTopCollector, which
 * emits a Boolean for each upstream value.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Scroll position flow mapper.
internal class AtTopFlow(private val upstream: Flow<Any?>, private val state: LazyGridState) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each call to collect starts a separate collection of upstream.
        upstream.collect(AtTopCollector(collector, state))
    }
}
