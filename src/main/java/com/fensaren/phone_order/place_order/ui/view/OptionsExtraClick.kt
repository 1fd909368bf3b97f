/*
 * Click callback bound to one extra and one value; it sends them to updateExtraValue under
 * ExtraType.Options, the counterpart of NeedsExtraClick.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_order.place_order.view_model.ExtraType
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class OptionsExtraClick(
    private val viewModel: PlaceOrderViewModel,
    private val extra: ExtraModel,
    private val value: ExtraValue
) : Function0<Unit> {
    override fun invoke() {
        // Named arguments keep extra and value matched to their parameters even if the parameter
        // order changes.
        viewModel.updateExtraValue(
            extraType = ExtraType.Options,
            extra = extra,
            extraValue = value
        )
    }
}
