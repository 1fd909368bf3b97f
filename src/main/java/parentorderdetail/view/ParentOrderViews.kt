/*
 * Builds the parent order detail screen from Compose pieces: a top bar, a bottom bar, the
 * scrolling content, a sheet of further actions and a notice dialog. The bars and the content take
 * a possibly null order model, and the sheet and the dialog take only callbacks and a flag. None
 * of them holds state, so the caller owns loading, visibility and what each tap does. The top bar
 * and the bottom bar share one closed check, so both drop their actions for the same orders. Dish
 * and tips taps go back through callbacks, but a tap on a sub-order header navigates from here.
 */
package parentorderdetail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import app.order.util.OrderStatusFormatter
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsItemModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_order.R
import navigation.OrderNavigator
import order_view.SubOrderCard
import orderinfo.OrderTimeSection
import orderinfo.RemarkCard
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * A null receiver gives false, because a null status equals neither string, so callers test for
 * null themselves. For example, status "REFUNDED" gives true and "UNPAID" gives false.
 */
private fun PhoneParentOrderDetailModel?.isClosed() = this?.status == "CANCELLED" || this?.status == "REFUNDED"

/** The order's status as title; "More" while the order is loaded and neither cancelled nor refunded. */
@Composable
fun ParentOrderTopBar(order: PhoneParentOrderDetailModel?, onBack: () -> Unit, onMoreClick: () -> Unit) {
    // The status passed to the formatter is null while the order is still loading.
    AppTopBar(title = OrderStatusFormatter.format(order?.status), actions = {
        if (order != null && !order.isClosed()) {
            Text(
                stringResource(R.string.common_more),
                modifier = Modifier.clickableNoIndication(onClick = onMoreClick),
                style = AppTypography.bodyMedium.copy(color = AppColors.primary())
            )
        }
    }, elevation = 1.dp, onBack = onBack)
}

/** Print for a loaded order that is not closed; pay while it is unpaid and not paid online. */
@Composable
fun ParentOrderBottomBar(order: PhoneParentOrderDetailModel?, onPrintClick: () -> Unit, onPayClick: () -> Unit) {
    // Nothing is drawn for a null or closed order, so the print button is hidden along with pay.
    if (order == null || order.isClosed()) return
    // A null payment still counts as payable, because null != "online" is true. An unpaid order
    // with no payment record therefore shows the pay button.
    val payable = order.status == "UNPAID" && order.payment?.payment_method != "online"
    Row(
        modifier = Modifier.fillMaxWidth().background(AppColors.surface()).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // When pay is hidden, this is the row's only weighted child and takes the full width.
        ActionButton(modifier = Modifier.weight(1f), text = stringResource(R.string.order_dish_print), style = ButtonStyle.OutlineAccent, onClick = onPrintClick)
        if (payable) {
            // Uses unpaid_total first, then receivable_total, then 0. For example, unpaid_total
            // null and receivable_total 2500 format 2500.
            val amount = MoneyFormatter.formatWithSymbol(order.fare?.unpaid_total ?: order.fare?.receivable_total ?: 0L)
            ActionButton(modifier = Modifier.weight(1f), text = stringResource(R.string.order_detail_pay, amount), onClick = onPayClick)
        }
    }
}

/**
 * The order's table or pick-up number, each round with its dishes (an open-price dish still in the
 * order goes to [onDishClick], a round's header opens that round), the total, the tips taken at each
 * checkout (a tap goes to [onEditTips]) and the order's number and times.
 */
@Composable
fun ParentOrderDetailContent(
    order: PhoneParentOrderDetailModel?,
    waiterName: String?,
    modifier: Modifier = Modifier,
    onDishClick: (DishItem) -> Unit,
    onEditTips: (OrderDetailTipsItemModel) -> Unit,
) {
    // While the order is loading, the list is not drawn at all.
    if (order == null) return
    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 6.dp)) {
        // A missing table gives an empty table number. The urge mark shows only when is_urge is
        // exactly true, so a null flag counts as false.
        item { RemarkCard(order.table?.table_num.orEmpty(), null, order.pick_up_code, order.flag?.is_urge == true) }
        // Adds one lazy item per sub-order, in list order. A null list adds none.
        order.sub_order_list.orEmpty().forEach { sub ->
            item {
                // Dish taps are filtered: only a dish with status "normal" and is_open_price true
                // reaches onDishClick, and other taps are ignored. A header tap passes the
                // sub-order id, or an empty string when it is null, together with the parent
                // order's status.
                SubOrderCard(
                    isSeatOrder = order.isSeatOrder,
                    type = sub.type,
                    dishItems = sub.dishes_item_info?.items,
                    statusText = OrderStatusFormatter.format(sub.status),
                    createAt = sub.create_at,
                    onDishClick = { if (it.status == "normal" && it.is_open_price == true) onDishClick(it) },
                    onSubOrderClick = { OrderNavigator.toSubOrderDetail(sub.id.orEmpty(), order.status) }
                )
            }
        }
        item {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
                    .background(AppColors.surface(), AppShapes.card()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The total is receivable_total, not the unpaid amount shown on the pay button. It
                // is 0 when the fare is missing.
                AmountRow(stringResource(R.string.new_print_total_amount), order.fare?.receivable_total ?: 0L)
                // Adds one tappable row per tips entry, and none when tips or its list is null. An
                // entry with no details shows an amount of 0.
                order.tips?.tips_list.orEmpty().forEach { tips ->
                    Row(modifier = Modifier.fillMaxWidth().clickableNoIndication { onEditTips(tips) }) {
                        Text(text = stringResource(R.string.new_print_tips), modifier = Modifier.weight(1f), style = AppTypography.labelStyle())
                        Text(text = MoneyFormatter.formatWithSymbol(tips.tips_details?.amount ?: 0L), style = AppTypography.valueStyle().copy(color = AppColors.primary()))
                    }
                }
            }
        }
        item {
            // The order time falls back to create_at when order_at is null. The finish time
            // prefers paid_at over cancelled_at. A non-null waiterName overrides the order's own
            // order_by.
            OrderTimeSection(
                orderId = order.id.orEmpty(),
                orderAt = order.times?.order_at ?: order.times?.create_at,
                finishedAt = order.times?.paid_at ?: order.times?.cancelled_at,
                orderBy = waiterName ?: order.order_by,
                orderType = order.type
            )
        }
    }
}

/**
 * The label takes the remaining width through its weight, which keeps the amount at the row's end.
 */
@Composable
private fun AmountRow(label: String, amount: Long) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(text = label, modifier = Modifier.weight(1f), style = AppTypography.titleSmall())
        Text(text = MoneyFormatter.formatWithSymbol(amount), style = AppTypography.priceText())
    }
}

/** The order's further actions; an action that is null is not offered. */
@Composable
fun MoreActionSheet(cancelOrder: (() -> Unit)?, refundOrder: (() -> Unit)?, urgeOrder: (() -> Unit)?, onDismissRequest: () -> Unit) {
    // The action buttons keep a fixed order of cancel, refund and urge, and the dismiss button is
    // always last and always present.
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = stringResource(R.string.common_more), style = AppTypography.sheetTitle)
        cancelOrder?.let { ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.order_cancel), style = ButtonStyle.OutlineAccent, onClick = it) }
        refundOrder?.let { ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.order_detail_refund), style = ButtonStyle.OutlineAccent, onClick = it) }
        urgeOrder?.let { ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.common_urge), style = ButtonStyle.OutlineAccent, onClick = it) }
        ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.common_cancel), onClick = onDismissRequest)
    }
}

/** Tells that a split-checkout payment made on the terminal is refunded in the back office only. */
@Composable
fun OrderNoticeDialog(show: Boolean, onDismiss: () -> Unit) {
    // Nothing is drawn while show is false. Confirm and dismiss both call onDismiss, so the caller
    // must clear show to close the dialog.
    if (!show) return
    StateTipsDialog(
        StateTipsDialogType.Warning,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.bill_number_backend_refund),
        confirmText = stringResource(R.string.common_got_it),
        onDismiss = onDismiss,
        onConfirm = onDismiss
    )
}
