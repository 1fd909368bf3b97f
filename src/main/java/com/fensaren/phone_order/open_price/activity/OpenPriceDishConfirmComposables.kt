/*
 * Holds the Compose lambda that the confirm activity passes to setContent, which just renders
 * OpenPriceDishConfirmPage.
 */
package com.fensaren.phone_order.open_price.activity

import androidx.compose.runtime.Composable
import com.fensaren.phone_order.open_price.ui.page.OpenPriceDishConfirmPage

object OpenPriceDishConfirmComposables {
    val content: @Composable () -> Unit = {
        OpenPriceDishConfirmPage()
    }
}
