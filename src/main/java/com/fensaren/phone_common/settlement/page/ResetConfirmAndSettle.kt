/*
 * Hides the confirm dialog, then suspends while phoneBatchClose runs with the given activity.
 */
package com.fensaren.phone_common.settlement.page

import android.app.Activity
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel

internal suspend fun resetConfirmAndSettle(viewModel: SettlementViewModel, activity: Activity) {
    // The flag is cleared before the call, so the dialog is already gone while the call suspends.
    viewModel.confirmDialogVisible.value = false
    viewModel.phoneBatchClose(activity)
}
