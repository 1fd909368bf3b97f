/*
 * Holds a Compose lambda that draws the app top bar titled with the open-price dish confirm string
 * and a 1 dp border.
 */
package com.fensaren.phone_order.open_price.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_order.R

object OpenPriceDishConfirmPageComposables {
    val content: @Composable () -> Unit = {
        AppTopBar(title = stringResource(id = R.string.order_open_price_dish_confirm_title), borderWidth = 1.dp)
    }
}
