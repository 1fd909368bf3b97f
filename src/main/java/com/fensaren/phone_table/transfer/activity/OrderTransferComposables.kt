/*
 * Keeps one lazily created holder whose content lambda is built on first access, reused
 * afterwards, and renders the order transfer page.
 */
package com.fensaren.phone_table.transfer.activity

import androidx.compose.runtime.Composable
import com.fensaren.phone_table.transfer.ui.OrderTransferPage

class OrderTransferComposables {

    val contentLambda by lazy {
        @Composable {
            OrderTransferPage()
        }
    }

    companion object {
        val instance by lazy {
            OrderTransferComposables()
        }
    }
}
