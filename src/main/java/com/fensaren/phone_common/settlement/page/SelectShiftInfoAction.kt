/*
 * Binds one shift to the view model, so that invoking this action selects that shift with no
 * arguments.
 */
package com.fensaren.phone_common.settlement.page

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel

internal class SelectShiftInfoAction(
    private val viewModel: EnterTipsViewModel,
    private val shiftInfo: ShiftInfoItemModel
) : () -> Unit {

    override fun invoke() {
        viewModel.selectShift(shiftInfo)
    }
}
