/*
 * Supplies one shared holder whose lambda draws the swipe-refresh indicator in the app's refresh
 * indicator color.
 */
package com.fensaren.phone_table.transfer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors

class OrderTransferPageComposables {

    /**
     * Built once on first access; state and width are forwarded unchanged to SwipeRefreshIndicator.
     */
    val pageLambda: @Composable (SwipeRefreshState, Dp) -> Unit by lazy {
        @Composable { state, width ->
            SwipeRefreshIndicator(state, width, contentColor = AppColors.refreshIndicatorColor())
        }
    }

    companion object {
        /**
         * The lazy delegate creates the holder on first access and is synchronized by default, so
         * every caller shares the same instance and its cached lambda.
         */
        val instance by lazy {
            OrderTransferPageComposables()
        }
    }
}
