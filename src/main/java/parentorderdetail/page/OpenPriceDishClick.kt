/*
 * Handles a dish tap by opening the open-price edit sheet, but only for an unpaid offline-payment
 * order and a normal open-price dish.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenPriceDishClick(
    private val model: PhoneParentOrderDetailModel,
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) {

    fun onDishClick(dish: DishItem) {
        if (model.status != "UNPAID" || dish.status != "normal") {
            return
        }
        // A null payment fails this check too, so its dishes are not editable.
        if (model.payment?.payment_method != "offline") {
            return
        }
        // A null is_open_price counts as false.
        if (dish.is_open_price != true) {
            return
        }
        // The dish and sheet type are stored first, and showing the sheet is launched in scope
        // only after both are set.
        viewModel.setSelectedDish(dish)
        sheetType.value = OrderSheetType.OpenPriceModify
        scope.launch {
            BottomSheetHelper.show(sheetState)
        }
    }
}
