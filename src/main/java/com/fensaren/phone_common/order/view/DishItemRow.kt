/*
 * Draws dish lines for an order's dish list. DishItemRow shows one dish as a clickable row with
 * its name, details, count and amount. SeatDishItem wraps that row with an optional seat heading
 * for lists grouped by seat.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.R
import theme.AppTypography

/** One dish line of an order: name, spec and remark, count and amount; dishes no longer "normal" are struck through. */
@Composable
fun DishItemRow(paddingValues: PaddingValues, last: Boolean, item: DishItem, onClick: () -> Unit) {
    // A null status counts as normal, so only a status that is present and different strikes
    // through the name.
    val struck = item.status != null && item.status != "normal"
    // The last row gets 16dp of bottom padding instead of 12dp.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(paddingValues).padding(top = 12.dp, bottom = if (last) 16.dp else 12.dp)) {
        Column(Modifier.weight(1f)) {
            // The product name is preferred over the dish name; with neither, the line is empty.
            Text(item.spu_name ?: item.name.orEmpty(), style = AppTypography.itemName().copy(textDecoration = if (struck) TextDecoration.LineThrough else null))
            // The spec name and the remark appear only when non-empty and are joined by a slash,
            // for example Large / no ice.
            val details = listOfNotNull(item.spec?.name?.takeIf { it.isNotEmpty() }, item.remark?.takeIf { it.isNotEmpty() })
            if (details.isNotEmpty()) Text(details.joinToString(" / "), style = AppTypography.caption())
        }
        Text("x${item.quantity ?: 0}", Modifier.padding(horizontal = 12.dp), style = AppTypography.countStyle())
        // receivable_total is used when present; otherwise the sale price times the quantity, with
        // missing parts taken as 0, for example 250 × 3 = 750.
        val amount = item.fare?.receivable_total ?: ((item.fare?.sale_price ?: 0L) * (item.quantity ?: 0))
        Text(MoneyFormatter.formatWithSymbol(amount), style = AppTypography.valueStyle())
    }
}

/** A dish of a seat group: the first dish of a group ([showIndex]) carries the seat label unless [showSeat] is off. */
@Composable
fun SeatDishItem(index: Int, showSeat: Boolean, showIndex: Boolean, item: DishItem, openItemBy: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(start = 24.dp, end = 12.dp)) {
        if (showSeat && showIndex && !item.seat_number.isNullOrEmpty()) {
            Text("${stringResource(R.string.seat_order_seat)} ${item.seat_number}", Modifier.padding(top = 12.dp), style = AppTypography.titleSmall())
        }
        // Seat dishes always pass false for last, so they never get the last-row padding, and they
        // rely on the column's own start and end padding.
        DishItemRow(PaddingValues(0.dp), false, item, openItemBy)
    }
}
