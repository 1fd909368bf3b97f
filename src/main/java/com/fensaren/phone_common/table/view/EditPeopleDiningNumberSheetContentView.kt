/*
 * Holds the typed diner count as a string in remembered state. The keypad callbacks append, clear
 * or confirm that string, and the two Text lines redraw from it. The input is reset to the current
 * count whenever the sheet's visibility or that count changes.
 */
package com.fensaren.phone_common.table.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import theme.AppTypography

/**
 * The body of a sheet that changes a table's number of diners (1..999): it starts from [curDinersNumber]
 * each time the sheet opens; a confirmed number goes to [onConfirm], the page hides the sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditPeopleDiningNumberSheetContentView(
    curDinersNumber: Int,
    tableNum: String,
    onConfirm: (Int) -> Unit,
    state: ModalBottomSheetState,
    scope: CoroutineScope,
) {
    // A string, not an Int, so digits can be appended one at a time and the field can be emptied.
    val input = remember { mutableStateOf(curDinersNumber.toString()) }
    // Any unconfirmed digits are dropped when the sheet shows or hides. For example, typing 12 and
    // then dismissing shows curDinersNumber again next time.
    LaunchedEffect(state.isVisible, curDinersNumber) { input.value = curDinersNumber.toString() }
    Column(Modifier.fillMaxWidth()) {
        Text(tableNum, Modifier.padding(16.dp), style = AppTypography.title())
        // An emptied input reads as "0".
        Text(input.value.ifEmpty { "0" }, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = AppTypography.title())
        // The length check comes before the append, so at most three digits fit (999). Because of
        // trimStart('0'), pressing 0 on an empty field leaves it "". Confirm ignores empty or zero
        // input.
        PeopleDiningNumberKeyboardView(
            onInput = { if (input.value.length < 3) input.value = (input.value + it).trimStart('0') },
            onConfirm = { input.value.toIntOrNull()?.takeIf { it > 0 }?.let(onConfirm) },
            onClear = { input.value = "" }
        )
    }
}
