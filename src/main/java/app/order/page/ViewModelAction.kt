/*
 * A plain () -> Unit action: each call launches checkOrderIdEmpty in the given scope and returns
 * without waiting.
 */
package app.order.page

import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ViewModelAction(private val scope: CoroutineScope, private val viewModel: PlaceOrderViewModel) : () -> Unit {
    override fun invoke() {
        scope.launch { viewModel.checkOrderIdEmpty() }
    }
}
