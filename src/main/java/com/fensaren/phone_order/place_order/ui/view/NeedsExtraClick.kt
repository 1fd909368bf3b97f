/*
 * Click callback bound to one extra and one of its values; invoking it asks the view model to
 * update that value under ExtraType.Needs.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_order.place_order.view_model.ExtraType
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class NeedsExtraClick(
    private val viewModel: PlaceOrderViewModel,
    private val extra: ExtraModel,
    private val value: ExtraValue
) : Function0<Unit> {
    override fun invoke() {
        viewModel.updateExtraValue(
            ExtraType.Needs,
            extra,
            value
        )
    }
}
