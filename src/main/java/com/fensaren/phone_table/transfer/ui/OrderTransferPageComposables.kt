package com.fensaren.phone_table.transfer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import u0.d
import u0.h_2
import theme.AppColors

class OrderTransferPageComposables {

    /**
     * Built once on first access; state and width are forwarded unchanged to d.a.
     */
    val pageLambda: @Composable (h_2, Dp) -> Unit by lazy {
        @Composable { state, width ->
            d.a(state, width, contentColor = AppColors.refreshIndicatorColor())
        }
    }

    companion object {
        val instance by lazy {
            OrderTransferPageComposables()
        }
    }
}
