/*
 * Applies the chosen dish's count and deduction price to the view model, then closes the bottom
 * sheet.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DishSelectLambda(
    private val model: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) :
    (String, Long?, Number?) -> Unit {
    override fun invoke(
        dishId: String,
        needDishCount: Long?,
        deductPrice: Number?
    ) {
        // The price is converted to Double here, and a null price stays null.
        model.updateDishesOpenPrice(dishId,needDishCount,deductPrice?.toDouble())
        // Hiding is suspending, so it runs in the scope after the update has been issued.
        scope.launch { state.hide() }
    }

}
