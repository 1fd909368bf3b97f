/*
 * Draws the order detail page's top bar. The title is the formatted order status, and up to two
 * action texts appear on the right, depending on the flags. The print text opens the bottom sheet
 * held in state through the caller's scope. The urge text calls the view model directly. The
 * Select tab actions and LaunchHideSheetAction are callbacks that hide such a sheet again.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.R
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.order.util.OrderStatusFormatter
import theme.AppColors
import theme.AppTypography

/**
 * 历史订单详情页内容状态视图
 */
@Composable
fun PageContentStatusView(
    model: OnlineOrderDetailModel?,
    onBack: () -> Unit,
    showPrint: Boolean,
    showUrge: Boolean,
    scope: CoroutineScope,
    state: ModalBottomSheetState,
    viewModel: HistoryOnlineOrderDetailViewModel,
) {
    // When model or its status is null, the formatter is skipped and the title falls back to an
    // empty string.
    AppTopBar(
        title = model?.status?.let { OrderStatusFormatter.format(it) } ?: "",
        actions = {
            // 右侧内容
            // 打印按钮
            if (showPrint) {
                // The two flags are independent, so both buttons, one of them, or neither may
                // appear.
                Text(
                    text = stringResource(
                        id = R.string.order_dish_print
                    ),
                    modifier = Modifier.clickableNoIndication {
                        // Launched in scope so the click handler returns at once while the sheet
                        // opens.
                        scope.launch { BottomSheetHelper.show(state = state) }
                    },
                    style = AppTypography.actionText().copy(color = AppColors.actionColor()),
                )
            }
            // 催单按钮
            if (showUrge) {
                // The start padding separates this text from the print text, but the 8dp gap stays
                // even when print is hidden.
                Text(
                    text = stringResource(
                        id = R.string.common_urge
                    ),
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .clickableNoIndication { viewModel.urge() },
                    style = AppTypography.actionText().copy(color = AppColors.actionColor()),
                )
            }
        },
        elevation = 1.dp,
        onBack = onBack
    )
}
