/*
 * Click handler that sets the shop list as the shared bottom sheet's page, then opens that sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShopListSelectAction(
    private val selectedPage: MutableState<String>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // The page key is written before the launch, so it is already set when the show task runs.
        selectedPage.value = "shop_list"
        // Showing the sheet suspends, so it runs in a coroutine on the given scope.
        scope.launch { ShopListSheetShowTask(sheetState).run() }
    }
}
