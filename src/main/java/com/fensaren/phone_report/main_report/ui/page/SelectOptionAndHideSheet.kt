/*
 * Takes an option index, forwards it unchanged to selectOption, then hides the bottom sheet; the
 * index is not range-checked here.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectOptionAndHideSheet(
    private val reportModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : Function1<Int, Unit> {
    override fun invoke(optionIndex: Int) {
        reportModel.selectOption(optionIndex)
        // Hiding starts only after the selection call returns.
        scope.launch { state.hide() }
    }
}
