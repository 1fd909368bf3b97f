/*
 * Suspending task that opens the given bottom sheet through BottomSheetHelper; callers must run it
 * inside a coroutine.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.ui.view.BottomSheetHelper

internal class AttendanceShopSheetShowTask(private val sheetState: ModalBottomSheetState) {
    suspend fun run() {
        BottomSheetHelper.show(sheetState)
    }
}
