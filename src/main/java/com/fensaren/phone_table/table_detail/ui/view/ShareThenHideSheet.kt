/*
 * Callback that hands the activity and the view model's unique dishes to AnalyticsTracker.share,
 * then closes the bottom sheet.
 */
package com.fensaren.phone_table.table_detail.ui.view

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import j6.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ShareThenHideSheet(
    private val activity: Activity,
    private val viewModel: TableDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // The dish list is read when the callback runs; if share throws, the hide below is never
        // launched.
        AnalyticsTracker.share(
            activity,
            viewModel.getUniqueDishes(),
        )
        scope.launch {
            sheetState.hide()
        }
    }
}
