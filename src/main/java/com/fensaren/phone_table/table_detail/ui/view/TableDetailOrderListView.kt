/*
 * Renders a table's sub-orders as tappable order cards in Compose. TableDetailOrderListView picks
 * one of two layouts: with a dashed line requested and no current orders, it merges every history
 * order into a single embedded card drawn over a dashed vertical line; otherwise it lists current
 * orders, plus history orders when the dashed line is off, as separate cards. Each card is an
 * OrderListItem, which opens the order when the card is tapped and sends dish taps either to order
 * navigation or to the caller's onDishOperate, depending on dish status. Unconfirmed cards show at
 * most two dishes and then a footer with the full dish count.
 */
package com.fensaren.phone_table.table_detail.ui.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cache2.PrintOrderTypeResolver
import app.format.TimezoneDateManager
import app.table.util.originLabel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail.groupBySeatNumber
import com.fensaren.phone_common.ext.clickWithEffect
import navigation.OrderNavigator
import com.fensaren.phone_common.order.view.DishItemRow
import com.fensaren.phone_common.order.view.SeatDishItem
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.phone_table.R

@Composable
fun ColumnScope.TableDetailOrderListView(
    withDashedLine: Boolean,
    newOrderIds: List<String>?,
    currentOrders: List<PhoneSubOrderDetailModel>?,
    historyOrders: List<PhoneSubOrderDetailModel>?,
    onDishOperate: ((subOrderId: String, item: DishItem) -> Unit)? = null
) {
    // Builds one standalone card from a sub-order, using newOrderIds from the enclosing call to
    // set the new tag. Missing fields get defaults: a null id becomes an empty string, a null
    // create_at becomes 0 before HH:mm formatting, and a null type becomes "in-store".
    @Composable
    fun SubOrderItem(item: PhoneSubOrderDetailModel) {
        var orderId = item.id.orEmpty()
        var orderOrigin = item.originLabel()
        var orderBy = item.order_by.orEmpty()
        var formatDate =
            TimezoneDateManager.formatMillis(item.create_at ?: 0, "HH:mm")
        var orderType = item.type ?: "in-store"
        // Only the exact status string "UNCONFIRMED" counts, and this flag later drives dish
        // trimming, the to-confirm label and the total-count footer.
        val unconfirmed: Boolean = item.status == "UNCONFIRMED"
        // The dish callback prefers the dish's own sub_order_id, then the card's id, then an empty
        // string, so the caller always receives a non-null id.
        OrderListItem(
            embedded = false,
            isNew = newOrderIds?.contains(item.id) ?: false,
            subOrderId = orderId,
            originLabel = orderOrigin,
            orderBy = orderBy,
            time = formatDate,
            orderType = orderType,
            unconfirmed = unconfirmed,
            dishes = item.dishes_item_info?.items,
            onDishClick = { dishItem ->
                onDishOperate?.invoke(dishItem.sub_order_id ?: item.id ?: "", dishItem)
            }
        )
    }
    // The merged dashed layout is used only when currentOrders is null or empty. With current
    // orders present and the dashed line requested, the else branch shows current orders only.
    if (withDashedLine && currentOrders.isNullOrEmpty()) {
        // weight(1f) relies on the ColumnScope receiver and makes this white panel take the height
        // left over below the 110dp top padding.
        Column(
            modifier = Modifier
                .padding(top = 110.dp, bottom = 12.dp)
                .fillMaxWidth()
                .weight(1f)
                .background(Color.White),
        ) {
            // The line sits at x = 19.8dp and runs from 16dp, which matches the list's top content
            // padding, down to the full height. It is drawn with 5dp dashes and 8dp gaps before
            // drawContent, so the cards are painted over it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // draw dashed vertical line
                        drawLine(
                            color = AppColors.dashedLine,
                            start = Offset(19.8.dp.toPx(), 16.dp.toPx()),
                            end = Offset(19.8.dp.toPx(), size.height),
                            strokeWidth = 1.5.dp.toPx(),
                            cap = StrokeCap.Round,
                            pathEffect = PathEffect.dashPathEffect(
                                intervals = floatArrayOf(5.dp.toPx(), 8.dp.toPx()),
                                phase = 0f
                            )
                        )
                        // the list content is drawn on top of the line
                        drawContent()
                    },
                contentPadding = PaddingValues(start = 16.dp, top = 16.dp)
            ) {
                // All history orders collapse into one list item instead of one item per order.
                if (!historyOrders.isNullOrEmpty()) {
                    item {
                        // The first history order supplies the card's id, which the card tap
                        // navigates to, and its unconfirmed flag, which then decides trimming and
                        // the footer for the whole merged dish list.
                        var combineOrder = historyOrders.first()
                        var orderId = combineOrder.id.orEmpty()
                        var orderOrigin = combineOrder.originLabel()
                        var orderBy = combineOrder.order_by.orEmpty()
                        var formatDate =
                            TimezoneDateManager.formatMillis(
                                combineOrder.create_at ?: 0,
                                "HH:mm"
                            )
                        var orderType = combineOrder.type ?: "in-store"
                        val unconfirmed: Boolean = combineOrder.status == "UNCONFIRMED"
                        // Dishes are joined in history order, and an order with null dish info
                        // adds nothing. For example, orders holding 2 and 3 dishes give a 5-item
                        // list.
                        var items = ArrayList<DishItem>()
                        historyOrders.forEach { item ->
                            items.addAll(item.dishes_item_info?.items ?: emptyList())
                        }
                        // The transparent background lets the dashed line show through. embedded =
                        // true skips the header row and groups the dishes by seat.
                        OrderListItem(
                            embedded = true,
                            backgroundColor = Color.Transparent,
                            isNew = newOrderIds?.contains(combineOrder.id) ?: false,
                            subOrderId = orderId,
                            originLabel = orderOrigin,
                            orderBy = orderBy,
                            time = formatDate,
                            orderType = orderType,
                            unconfirmed = unconfirmed,
                            dishes = items,
                            onDishClick = { dishItem ->
                                onDishOperate?.invoke(dishItem.sub_order_id ?: combineOrder.id ?: "", dishItem)
                            }
                        )
                    }
                }
            }
        }
    } else {
        // In this layout every order becomes its own padded card, with 12dp between cards.
        LazyColumn(
            modifier = Modifier
                .padding(start = 12.dp, top = 110.dp, end = 12.dp, bottom = 12.dp)
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A null currentOrders list adds no rows, and the null check here is also what lets
            // the index lookup compile.
            if (currentOrders != null) {
                items(count = currentOrders.size) { index ->
                    val item = currentOrders[index]
                    SubOrderItem(item)
                }
            }
            // History orders are appended after the current ones only when no dashed line is
            // requested.
            if (!withDashedLine) {
                if (historyOrders != null) {
                    items(count = historyOrders.size) { index ->
                        val item = historyOrders[index]
                        SubOrderItem(item)
                    }
                }
            }
        }
    }
}

@Composable
fun OrderListItem(
    embedded: Boolean,
    backgroundColor: Color = Color.White,
    isNew: Boolean = false,
    subOrderId: String,
    originLabel: String = "",
    orderBy: String = "",
    time: String = "",
    orderType: String = "",
    unconfirmed: Boolean = false,
    dishes: List<DishItem>?,
    onDishClick: ((DishItem) -> Unit)? = null
) {
    // The context is cast straight to Activity, so this composable must be hosted in an Activity
    // context or the cast throws.
    val context = LocalContext.current
    val activity = context as Activity
    // Tapping anywhere on the card outside a dish row opens the order for the card's subOrderId.
    val openOrder = {
        OrderNavigator.navigateToOrder(
            subOrderId = subOrderId,
            activity = activity,
            orderGroup = 257
        )
    }
    // Canceled and food_back dishes open the order page, using the dish's own sub_order_id when it
    // has one. Paid dishes do nothing, and any other status goes to onDishClick if it is set.
    val handleDish: (DishItem) -> Unit = { item ->
        if (item.status == "canceled" || item.status == "food_back") {
            OrderNavigator.navigateToOrder(
                subOrderId = item.sub_order_id ?: subOrderId,
                activity = activity,
                orderGroup = 257
            )
        } else if (item.status != "paid") {
            onDishClick?.invoke(item)
        }
    }
    // The card is clipped to the item shape before its background is drawn, so the background and
    // the click ripple follow the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.item)
            .background(backgroundColor)
            .clickWithEffect(onClick = openOrder)

    ) {
        // Standalone cards get a header and a divider; embedded merged cards show dishes only.
        if (!embedded) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The new tag squares its top-start and bottom-end corners on top of the base
                    // tag shape.
                    if (isNew) {
                        Text(
                            text = stringResource(R.string.table_order_new),
                            modifier = Modifier
                                .padding(end = 4.dp)
                                .clip(
                                    AppShapes.tag().copy(
                                        topStart = CornerSize(0.dp),
                                        bottomEnd = CornerSize(0.dp)
                                    )
                                )
                                .background(AppColors.tagBackground)
                                .padding(horizontal = 6.dp, vertical = 3.dp),
                            style = AppTypography.newTag.copy(color = Color.White)
                        )
                    }
                    Text(
                        text = originLabel,
                        style = AppTypography.title().copy(color = AppColors.textPrimary())
                    )
                    // The " : orderBy" suffix appears only when orderBy has non-whitespace text.
                    if (orderBy.isNotBlank()) {
                        Text(
                            text = " : " + orderBy,
                            style = AppTypography.title().copy(color = AppColors.textPrimary())
                        )
                    }
                    Text(
                        text = time,
                        style = AppTypography.caption().copy(color = AppColors.textSecondary())
                    )
                }
                // The weighted spacer pushes the status label or order-type tag to the end of the
                // header row.
                Spacer(modifier = Modifier.weight(1f))
                // An unconfirmed order shows the to-confirm label instead of the type tag. The
                // type tag appears only for a non-empty orderType, with its text taken from
                // PrintOrderTypeResolver.
                if (unconfirmed) {
                    Text(
                        text = stringResource(R.string.table_detail_to_confirm),
                        modifier = Modifier.padding(start = 8.dp),
                        style = AppTypography.label.copy(color = AppColors.warning())
                    )
                } else if (orderType.isNotEmpty()) {
                    val displayText =
                        PrintOrderTypeResolver.resolveOrderType(orderType)
                    Text(
                        text = displayText,
                        modifier = Modifier
                            .border(1.dp, AppColors.accent(), AppShapes.tag())
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        style = AppTypography.tag.copy(color = AppColors.accent())
                    )
                }
            }
            Divider(color = AppColors.divider())
        }
        // Unconfirmed orders with more than two dishes show only the first two. For example, 5
        // dishes give 2 rows, while the footer still reports 5. toList copies the list before
        // subList takes the slice.
        val dishList =
            if (unconfirmed && (dishes?.size ?: 0) > 2) {
                dishes?.toList()?.subList(0, 2)
            } else {
                dishes
            }
        dishList?.let {
            if (embedded) {
                // The grouping returns pairs whose second element holds that seat's dishes. The
                // seat label is shown for every group except the first, and the index is shown
                // only on each group's first dish.
                val groupedItems = groupBySeatNumber(it)
                groupedItems.forEachIndexed { seatIndex, pairItem ->
                    val items = pairItem.second
                    items.forEachIndexed { itemIndex, item ->
                        SeatDishItem(
                            index = itemIndex,
                            showSeat = seatIndex != 0,
                            showIndex = itemIndex == 0,
                            item = item,
                            openItemBy = { handleDish(item) }
                        )
                    }
                }
            } else {
                // Dividers go between rows only, never above the first row. The last flag marks
                // the final row for DishItemRow.
                it.forEachIndexed { index, item ->
                    if (index != 0) {
                        Divider(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            color = AppColors.divider()
                        )
                    }
                    val last = index == it.size - 1
                    DishItemRow(
                        paddingValues = PaddingValues(horizontal = 12.dp),
                        last = last,
                        item = item,
                        onClick = {
                            handleDish(item)
                        }
                    )
                }
            }
        }
        // The footer counts the untrimmed dishes list, so it shows the real total even when only
        // two rows are drawn.
        if (unconfirmed) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null dishes list is counted as 0, and the count is passed as a string to fill
                // the resource's format argument.
                Text(
                    text = stringResource(
                        R.string.table_detail_products_in_total, (dishes?.size ?: 0).toString()
                    ),
                    style = AppTypography.label.copy(color = AppColors.textPrimary())
                )
                Image(
                    painter = painterResource(R.drawable.ic_more_grey),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}
