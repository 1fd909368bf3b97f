/*
 * Renders the body of a completed parent order. With a model, it builds a scrolling list whose
 * items come from ParentOrderCompletedListBuilder, which gets the same view model, scope, sheet
 * state and text. Without a model, it shows an empty state instead.
 */
package parentorderdetail.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope

internal class CompletedContentBody(
    private val model: PhoneParentOrderDetailModel?,
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState,
    private val text: String
) {
    @Composable
    fun Content(padding: PaddingValues) {
        // The model is a private val, so this check smart-casts it to non-null for the builder.
        if (model != null) {
            // The outer padding is passed as contentPadding, so it applies inside the scrolling
            // content, and rows sit 12 dp apart.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = padding,
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = ParentOrderCompletedListBuilder(
                    model = model,
                    viewModel = viewModel,
                    scope = scope,
                    sheetType = sheetType,
                    sheetState = sheetState,
                    text = text
                )
            )
        } else {
            // With no model, the same padding is applied as a plain modifier around the full-size
            // empty state.
            EmptyState(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
            )
        }
    }
}
