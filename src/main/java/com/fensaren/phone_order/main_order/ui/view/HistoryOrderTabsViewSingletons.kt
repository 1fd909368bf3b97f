/*
 * Supplies one shared composable that draws nothing, for empty slots.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.runtime.Composable

internal object HistoryOrderTabsViewSingletons {
  val noContent: @Composable () -> Unit = {
  }
}
