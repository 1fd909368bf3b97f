/*
 * Shows the start-shift dialog while showStartShift is true. Cancel and a dismiss both set that
 * flag to false. Confirm passes the typed amount to startShift but does not close the dialog
 * itself, so the dialog stays open until the view model turns the flag off.
 */
package shift.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel

/**
 * Records the start of a shift: the opening cash in the drawer, in minor units. Sized by its content: at the
 * platform's default width, a window wider than that width measures the text field at both widths without end.
 */
@Composable
fun ShiftRecordDialog() {
    val shiftViewModel: ShiftViewModel = viewModel()
    // Returning before remember drops the typed cash each time the dialog hides, so it always
    // reopens empty.
    if (!shiftViewModel.showStartShift.value) return
    var cash by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { shiftViewModel.setShowStartShift(false) },
        title = { Text(stringResource(R.string.shift_start_shift)) },
        text = {
            Column {
                // The filter keeps digits only: pasting "12a3" keeps "123", and signs and decimal
                // points are dropped. The confirm button sends 0 when the field is empty, and also
                // when the digits exceed Long.MAX_VALUE, because toLongOrNull then returns null.
                OutlinedTextField(
                    value = cash,
                    onValueChange = { v -> cash = v.filter { it.isDigit() } },
                    label = { Text(stringResource(R.string.shift_start_cash)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                // Shows the view model's error under the field; a null error adds nothing.
                shiftViewModel.errorMessage.value?.let { Text(it) }
            }
        },
        confirmButton = {
            TextButton(onClick = { shiftViewModel.startShift(cash.toLongOrNull() ?: 0L) }) {
                Text(stringResource(R.string.shift_start_shift))
            }
        },
        dismissButton = {
            TextButton(onClick = { shiftViewModel.setShowStartShift(false) }) { Text(stringResource(android.R.string.cancel)) }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
