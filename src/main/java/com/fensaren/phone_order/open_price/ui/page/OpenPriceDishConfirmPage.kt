/*
 * Shows the open-price dishes of one order, read from OpenPriceDishConfirmViewModel, below the
 * page's top content. The body depends on the view model's load state. While loading, a spinner
 * fills the page. Once loading completes, an empty dish list shows the empty state; otherwise each
 * dish gets a row with its name, an attribute caption, and its quantity and price. NoLoading draws
 * nothing below the top content, and every other state shows the empty state. The page only reads
 * loadState and dishList and never changes them.
 */
package com.fensaren.phone_order.open_price.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel
import theme.AppColors
import theme.AppTypography

/**
 * The open-price dishes of the order with the price each was ordered at, under the page's top bar.
 */
@Composable
fun OpenPriceDishConfirmPage() {
    val viewModel: OpenPriceDishConfirmViewModel = viewModel()
    Column(Modifier.fillMaxSize().background(AppColors.pageBackground())) {
        OpenPriceDishConfirmPageComposables.content()
        when (viewModel.loadState.value) {
            LoadState.Loading -> LoadingIndicator(Modifier.fillMaxSize())
            LoadState.Completed -> if (viewModel.dishList.isEmpty()) EmptyState(Modifier.fillMaxSize().padding(top = 64.dp)) else
                LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    items(viewModel.dishList.size) { index ->
                        val dish = viewModel.dishList[index]
                        // Options and needs are merged and the name of every chosen value is
                        // collected. A null group list or a null value list adds nothing.
                        val extras = (dish.extra_option_list.orEmpty() + dish.extra_needing_list.orEmpty()).flatMap { it.values.orEmpty() }.map { it.name }
                        Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp, 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                            Column(Modifier.weight(1f)) {
                                Text(dish.spu_name.orEmpty(), style = AppTypography.itemName())
                                // A blank sku name is dropped. A dish with sku "Large" and extras
                                // "No ice" and "Extra shot" gets the caption "Large / No ice /
                                // Extra shot"; a dish with neither gets no caption line.
                                val attrs = listOfNotNull(dish.sku_name?.takeIf { it.isNotBlank() }) + extras
                                if (attrs.isNotEmpty()) Text(attrs.joinToString(" / "), style = AppTypography.caption())
                            }
                            // A missing quantity or price shows as 0. Quantity 2 with a null price
                            // prints "x2" followed by the formatted 0.
                            Text("x${dish.quantity ?: 0}  ${MoneyFormatter.formatWithSymbol(dish.price ?: 0L)}", style = AppTypography.priceText())
                        }
                    }
                }
            // NoLoading leaves only the top content on screen.
            LoadState.NoLoading -> {}
            else -> EmptyState(Modifier.fillMaxSize().padding(top = 64.dp))
        }
    }
}
