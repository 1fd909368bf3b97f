/*
 * Emits one SubOrderCard for each sub-order straight into the calling lazy item, with no layout
 * around them, and handles taps inline. A dish tap opens the open-price modify sheet only for
 * offline, unpaid parent orders with a normal open-price dish. The steps run in a fixed order: the
 * dish is stored in the view model, then the sheet type is set, then the sheet is shown in the
 * given scope. A card tap navigates to the order detail, and a null sub-order id is passed as an
 * empty string.
 */
package parentorderdetail.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import navigation.OrderNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import order_view.SubOrderCard
import app.order.util.OrderStatusFormatter

class SubOrderListContent(
    val subOrders: List<PhoneSubOrderDetailModel>,
    val parentOrder: PhoneParentOrderDetailModel,
    val viewModel: ParentOrderDetailViewModel,
    val scope: CoroutineScope,
    val sheetType: MutableState<OrderSheetType>,
    val sheetState: ModalBottomSheetState,
) {

    @Composable
    fun Content(itemScope: LazyItemScope) {
        // isSeatOrder is fixed to false here, while CompletedOrderItemContent reads it from the
        // parent order.
        subOrders.forEach { subOrder ->
            SubOrderCard(
                isSeatOrder = false,
                statusText = OrderStatusFormatter.format(subOrder.status),
                createAt = subOrder.create_at,
                type = subOrder.type,
                dishItems = subOrder.dishes_item_info?.items,
                onDishClick = { item ->
                    if (parentOrder.status == "UNPAID" && item.status == "normal" && parentOrder.payment?.payment_method == "offline" && item.is_open_price == true) {
                        // A null payment or a null is_open_price fails the check, so the tap does
                        // nothing in those cases. The dish is stored first, so it is already
                        // selected when the sheet opens.
                        viewModel.setSelectedDish(item)
                        // The sheet type is set before the sheet is shown, so the shared sheet
                        // displays the open-price modify content.
                        sheetType.value = OrderSheetType.OpenPriceModify
                        // The click callback is not a coroutine, so showing the sheet is launched
                        // in the supplied scope.
                        scope.launch {
                            BottomSheetHelper.show(sheetState)
                        }
                    }
                },
                onSubOrderClick = {
                    OrderNavigator.toOrderDetail(
                        subOrder.id ?: "",
                        parentStatus = parentOrder.status
                    )
                },
            )
        }
    }

}
