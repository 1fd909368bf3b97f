/*
 * Shows a warning dialog asking whether to enter tips while a Boolean state is true. It never
 * changes that state itself, so the caller must reset it from onDismiss or onEditTips to hide the
 * dialog.
 */
package tipsdialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_order.R

/** While [state] holds, asks whether to enter the tips of a paid checkout that has none yet. */
@Composable
fun TipsPromptDialog(state: MutableState<Boolean>, onEditTips: () -> Unit, onDismiss: () -> Unit) {
    if (!state.value) return
    // Both cancel and outside dismissal route to onDismiss.
    StateTipsDialog(
        StateTipsDialogType.Warning,
        title = stringResource(R.string.end_tips_entry),
        message = stringResource(R.string.order_detail_tips_prompt),
        cancelText = stringResource(R.string.common_cancel),
        confirmText = stringResource(R.string.common_confirm),
        onCancel = onDismiss,
        onDismiss = onDismiss,
        onConfirm = onEditTips
    )
}
