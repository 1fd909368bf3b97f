package com.fensaren.phone_common.settlement.page

import android.app.Activity
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel

/**
 * Hides the empty dialog, then suspends while phoneBatchClose runs with the given activity.
 */
internal suspend fun resetEmptyAndSettle(viewModel: SettlementViewModel, activity: Activity) {
    // The flag is cleared first, so the dialog is closed before the suspending call starts.
    viewModel.emptyDialogVisible.value = false
    viewModel.phoneBatchClose(activity)
}
