package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearAttendanceTimeAction(
    private val text: MutableState<String>,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : Function0<Unit> {
    override fun invoke() {
        // The key is written before the sheet opens, so the sheet shows the attendance periods.
        text.value = "attendance_time_list"
        scope.launch { BottomSheetHelper.show(state) }
    }
}
