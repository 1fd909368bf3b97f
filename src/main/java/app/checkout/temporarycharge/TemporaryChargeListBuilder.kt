/*
 * Fills a LazyColumn with one item per entry from the model's charge reasons, in the order they
 * are returned, and an empty list yields no items. Each item draws a ChargeListItem that shares
 * the model, the coroutine scope and the sheet state.
 */
package app.checkout.temporarycharge

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import kotlinx.coroutines.CoroutineScope

class TemporaryChargeListBuilder(
    private val model: TemporaryChargeViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = addReasonItems(scope)

    private fun addReasonItems(scope: LazyListScope) {
        for (entry in model.chargeReasons()) {
            scope.item {
                // The LazyListScope parameter shadows the scope field, so the qualifier is needed
                // to pass the CoroutineScope instead.
                ChargeListItem(
                    entry = entry,
                    model = model,
                    scope = this@TemporaryChargeListBuilder.scope,
                    state = state
                ).run { ItemContent() }
            }
        }
    }
}
