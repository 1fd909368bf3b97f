package parentorderdetail.page

import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import util.isTrue

/**
 * Reads the model's own flag, so repeated calls alternate whatever argument is passed.
 */
class ToggleSheetStateHandler(
    private val model: ParentOrderDetailViewModel,
) : (Boolean) -> Unit {

    // Flips the current expanded flag; the passed value is not used.
    override fun invoke(expanded: Boolean) {
        model.setSheetExpanded(!model.sheetExpanded.value.isTrue())
    }
}
