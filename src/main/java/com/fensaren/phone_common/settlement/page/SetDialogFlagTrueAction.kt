/*
 * Marks the view model as processing by setting isProcessing to true when invoked.
 */
package com.fensaren.phone_common.settlement.page

import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel

internal class SetDialogFlagTrueAction(
    private val viewModel: EnterTipsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.isProcessing.value = true
    }
}
