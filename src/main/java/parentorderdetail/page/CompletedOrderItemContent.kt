/*
 * Renders a white, full-width block for a parent order, with one SubOrderCard for each sub-order,
 * and hands drawing to DashedDividerDraw. The caller passes in the sub-orders, the parent order,
 * the view model, the coroutine scope and the bottom-sheet state. Content then builds the cards,
 * giving each one a new OpenPriceDishClick for dish taps and a new SubOrderClickAction for card
 * taps. The sheet type and sheet state are only passed on to the dish-click handler, so that
 * handler shares them with whatever shows the sheet.
 */
package parentorderdetail.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import order_view.SubOrderCard
import app.order.util.OrderStatusFormatter

/**
 * Holds all the inputs the cards need, so Content only takes the item scope; the fields are read
 * again on every recomposition.
 */
class CompletedOrderItemContent(
    val subOrders: List<PhoneSubOrderDetailModel>,
    val parentOrder: PhoneParentOrderDetailModel,
    val viewModel: ParentOrderDetailViewModel,
    val scope: CoroutineScope,
    val sheetType: MutableState<OrderSheetType>,
    val sheetState: ModalBottomSheetState,
) {

    @Composable
    fun Content(itemScope: LazyItemScope) {
        // The background comes before drawWithContent in the chain, so white is painted under
        // whatever DashedDividerDraw::invoke draws along with the content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .drawWithContent(DashedDividerDraw::invoke),
            contentAlignment = Alignment.TopStart
        ) {
            // Padding is set only at the start and top, so the cards run to the right and bottom
            // edges of the Box.
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each card has a transparent background so the Box's white shows through, and
                // every card gets the same isSeatOrder value from the parent. An empty list leaves
                // the column blank but still draws the Box, and a null dishes_item_info gives null
                // dishItems.
                subOrders.forEach { subOrder ->
                    SubOrderCard(
                        isSeatOrder = parentOrder.isSeatOrder,
                        bgColor = Color.Transparent,
                        statusText = OrderStatusFormatter.format(subOrder.status),
                        createAt = subOrder.create_at,
                        type = subOrder.type,
                        dishItems = subOrder.dishes_item_info?.items,
                        onDishClick = OpenPriceDishClick(
                            model = parentOrder,
                            viewModel = viewModel,
                            scope = scope,
                            sheetType = sheetType,
                            sheetState = sheetState
                        )::onDishClick,
                        onSubOrderClick = SubOrderClickAction(
                            subOrder = subOrder,
                            model = parentOrder,
                        )::invoke
                    )
                }
            }
        }
    }
}
