/*
 * Callback taking a tapped list index: records it in the view model, then hides the sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectIndexAndHide(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        model.selectIndex(index)
        // selectIndex runs first and synchronously; the hide only starts in the launched
        // coroutine.
        scope.launch { state.hide() }
    }
}
