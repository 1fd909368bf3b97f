/*
 * Puts a title, the typed number and the keypad into BottomSheetHelper's sheet, and hands the
 * sheet state and scope on to the page content. The typed digits live in state that the keypad
 * callbacks share. A confirmed positive number clears that state, starts hiding the sheet and is
 * then reported.
 */
package com.fensaren.phone_common.table.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppTypography

/**
 * A page with a sheet that asks for the number of diners (1..999) on the keypad; confirming hides the
 * sheet and hands the number to [onPostCheckoutSuccess]. The page opens the sheet with BottomSheetHelper.show.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditPeopleDiningNumberSheetView(
    title: String,
    orderType: Int,
    onPostCheckoutSuccess: (Int) -> Unit,
    content: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
) {
    // Remembered outside the sheet and reset only by confirm or clear. Digits typed before a
    // dismissal without confirming are still there when the sheet opens again.
    val input = remember { mutableStateOf("") }
    BottomSheetHelper(
        sheetContent = { state, scope ->
            Column(Modifier.fillMaxWidth()) {
                Text(title, Modifier.padding(16.dp), style = AppTypography.title())
                // An empty input is displayed as "0".
                Text(input.value.ifEmpty { "0" }, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = AppTypography.title())
                // Same input rules as the content view: at most three digits, and a leading 0 is
                // trimmed away. An empty or zero input is parsed as 0 and the confirm is ignored.
                PeopleDiningNumberKeyboardView(
                    onInput = { if (input.value.length < 3) input.value = (input.value + it).trimStart('0') },
                    onConfirm = {
                        val number = input.value.toIntOrNull() ?: 0
                        if (number > 0) {
                            // Cleared first, so the next opening starts from "0".
                            input.value = ""
                            // hide suspends, so it runs in the sheet's scope. The callback on the
                            // next line runs at once and does not wait for the hide animation.
                            scope.launch { BottomSheetHelper.hide(state) }
                            onPostCheckoutSuccess(number)
                        }
                    },
                    onClear = { input.value = "" }
                )
            }
        },
        content = content
    )
}
