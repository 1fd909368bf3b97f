/*
 * Draws one sub-order as a card: a header row with the type text and an optional status, the
 * placed time, a divider, one row per dish and an optional total under a second divider. Each dish
 * row holds its name, a detail line joined from spec, seat and remark, its quantity and its price.
 * A tap on the header reaches onSubOrderClick only when that callback is given, and every dish row
 * calls onDishClick with its own dish.
 */
package order_view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * One round (sub-order) of an order: its type and status, when it was placed, its dishes (with
 * the seat of each in a seat order; cancelled ones struck through) and its total. A tap on a dish
 * goes to [onDishClick], a tap on the header to [onSubOrderClick].
 */
@Composable
fun SubOrderCard(
    isSeatOrder: Boolean,
    type: String?,
    dishItems: List<DishItem>?,
    statusText: String? = null,
    createAt: Long? = null,
    totalPrice: Long? = null,
    bgColor: Color = Color.White,
    onDishClick: (DishItem) -> Unit = {},
    onSubOrderClick: (() -> Unit)? = null,
) {
    // The outer padding sits outside the background and spaces cards apart, while the inner 16 dp
    // pads the content inside the rounded card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(bgColor, AppShapes.card())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The header becomes clickable only when onSubOrderClick is non-null.
        Row(
            modifier = Modifier.fillMaxWidth().let { if (onSubOrderClick != null) it.clickable(onClick = onSubOrderClick) else it },
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(text = typeText(type), style = AppTypography.titleSmall())
            // A null or empty status leaves the type text alone in the header.
            if (!statusText.isNullOrEmpty()) Text(text = statusText, style = AppTypography.statusLabelStyle())
        }
        // A zero or negative createAt counts as absent, so no time line is drawn.
        createAt?.takeIf { it > 0 }?.let {
            Text(text = TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm:ss"), style = AppTypography.caption())
        }
        Divider(color = AppColors.divider())
        // A null dish list draws no rows; any dish status other than "normal" counts as cancelled,
        // while a null status stays normal.
        dishItems.orEmpty().forEach { dish ->
            val cancelled = dish.status != null && dish.status != "normal"
            Row(modifier = Modifier.fillMaxWidth().clickable { onDishClick(dish) }) {
                Column(modifier = Modifier.weight(1f)) {
                    // The name prefers spu_name, then name, then an empty string, and is struck
                    // through when the dish is cancelled.
                    Text(
                        text = dish.spu_name ?: dish.name.orEmpty(),
                        style = AppTypography.itemName().copy(textDecoration = if (cancelled) TextDecoration.LineThrough else null)
                    )
                    // Each part is dropped when null or empty, and the seat appears only in a seat
                    // order; spec "Large", seat "3" and an empty remark give "Large / " plus the
                    // seat label and "3".
                    val details = listOfNotNull(
                        dish.spec?.name?.takeIf { it.isNotEmpty() },
                        dish.seat_number?.takeIf { isSeatOrder && it.isNotEmpty() }?.let { "${stringResource(R.string.seat_order_seat)} $it" },
                        dish.remark?.takeIf { it.isNotEmpty() },
                    )
                    if (details.isNotEmpty()) Text(text = details.joinToString(" / "), style = AppTypography.caption())
                }
                // A missing quantity shows as "x0".
                Text(text = "x${dish.quantity ?: 0}", modifier = Modifier.padding(horizontal = 12.dp), style = AppTypography.countStyle())
                // The price prefers receivable_total, then item_sale_price, else 0, and is shown
                // with the currency symbol.
                Text(text = MoneyFormatter.formatWithSymbol(dish.fare?.receivable_total ?: dish.fare?.item_sale_price ?: 0L), style = AppTypography.valueStyle())
            }
        }
        // The total and its divider appear only when totalPrice is non-null; a zero total still
        // shows.
        totalPrice?.let {
            Divider(color = AppColors.divider())
            Text(
                text = MoneyFormatter.formatWithSymbol(it),
                modifier = Modifier.fillMaxWidth(),
                style = AppTypography.amount(),
                textAlign = androidx.compose.ui.text.style.TextAlign.End
            )
        }
    }
}

/**
 * Known type codes map to string resources; any other code shows as is, and null as an empty
 * string.
 */
@Composable
private fun typeText(type: String?): String = when (type) {
    "in-store" -> stringResource(R.string.order_type_in_store)
    "take-away" -> stringResource(R.string.order_type_takeaway)
    "self_delivery" -> stringResource(R.string.order_type_delivery)
    else -> type.orEmpty()
}
