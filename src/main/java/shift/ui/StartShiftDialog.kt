/*
 * Shows a warning dialog while the ShiftViewModel's shouldShowWarning() is true. Dismissing clears
 * the warning flag; confirming clears it and then sets the flag that asks for the start-shift
 * flow.
 */
package shift.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType

@Composable
fun StartShiftDialog() {
    // viewModel() returns the instance scoped to the enclosing owner, so these flags are shared
    // with other composables under that owner.
    val shiftViewModel: ShiftViewModel = viewModel()

    if (shiftViewModel.shouldShowWarning()) {
        StateTipsDialog(
            StateTipsDialogType.Warning,
            stringResource(R.string.shift_no_ongoing_shifts),
            stringResource(R.string.shift_unable_checkout_yet),
            confirmText = stringResource(R.string.shift_start_shift),
            showCancelBtn = true,
            onDismiss = {
                shiftViewModel.setShowWarning(false)
            },
            onConfirm = {
                shiftViewModel.setShowWarning(false)
                shiftViewModel.setShowStartShift(true)
            }
        )
    }
}
