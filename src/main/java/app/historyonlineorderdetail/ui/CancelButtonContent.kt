/*
 * Renders a full-width, large, outlined accent button labelled with the shared cancel text.
 * Clicking it runs whatever SetLoadingFlagTrueAction builds from the screen's view model.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

@Composable
fun CancelButtonContent(viewModel: HistoryOnlineOrderDetailViewModel) {
    ActionButton(
        modifier = Modifier.fillMaxWidth(),
        text = stringResource(R.string.common_cancel),
        style = ButtonStyle.OutlineAccent,
        size = ButtonSize.Large,
        onClick = SetLoadingFlagTrueAction(viewModel),
    )
}
