/*
 * Builds the order detail top bar, whose title is the order status passed through the formatter. A
 * "more" text action appears when the caller asks for it or when the status is "PAID". Clicking it
 * writes the shared sheet type first and then launches a coroutine that shows the modal bottom
 * sheet. The back callback is handed to the bar unchanged.
 */
package parentorderdetail.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.order.util.OrderStatusFormatter
import theme.AppColors
import theme.AppTypography

/**
 * This class implements no function type, so callers must call invoke directly from composable
 * code.
 */
private class StatusBarContentLambda(
    private val model: PhoneParentOrderDetailModel?,
    private val onBack: () -> Unit,
    private val showMoreAction: Boolean,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) {
    @Composable
    fun invoke() {
        // The model may be null, so the formatter can receive a null status.
        val status = OrderStatusFormatter.format(model?.status)
        // If the model is null and showMoreAction is false, the condition below is false and no
        // action is shown.
        AppTopBar(title = status, actions = {
            if (showMoreAction || model?.status == "PAID") {
                Text(
                    stringResource(R.string.common_more),
                    modifier = Modifier.clickableNoIndication {
                        // The sheet type is set before the sheet is shown, so the sheet opens on
                        // the more-action content.
                        sheetType.value = OrderSheetType.MoreAction
                        // Showing suspends, so it runs in the given scope and the click handler
                        // returns at once.
                        scope.launch {
                            BottomSheetHelper.show(sheetState)
                        }
                    },
                    style = AppTypography.bodyMedium.copy(color = AppColors.primary())
                )
            }
        }, elevation = 1.dp, onBack = onBack)
    }

}
