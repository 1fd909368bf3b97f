/*
 * Callback for a cycle choice: it forwards the chosen cycle number to the view model, then
 * dismisses the bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 处理 cycle 选择与隐藏 sheet。
 */
class CycleSelectLambda(
    private val viewModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : (Int) -> Unit {
    override fun invoke(cycle: Int) {
        viewModel.selectCycle(cycle)
        // hide() is a suspend function, so it must run in a coroutine launched on the given scope.
        scope.launch { state.hide() }
    }
}
