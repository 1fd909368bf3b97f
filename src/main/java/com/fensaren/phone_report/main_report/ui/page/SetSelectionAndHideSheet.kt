/*
 * Takes an index, passes it unchanged to setSelection on the view model, then hides the bottom
 * sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetSelectionAndHideSheet(
    private val reportModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        reportModel.setSelection(index)
        // hide() suspends, so it is launched in scope, and invoke itself does not wait for it.
        scope.launch { state.hide() }
    }
}
