/*
 * Hides the shift panel by setting the view model's shiftPanelVisible to false when invoked.
 */
package com.fensaren.phone_common.settlement.page

import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel

internal class ClearDialogFlagAction(
    private val viewModel: EnterTipsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.shiftPanelVisible.value = false
    }
}
