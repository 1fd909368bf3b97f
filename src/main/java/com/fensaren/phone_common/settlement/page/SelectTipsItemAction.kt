/*
 * Selects a tab by position. The name is read from list[index] at invoke time, so an index out of
 * range throws then.
 */
package com.fensaren.phone_common.settlement.page

import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel

internal class SelectTipsItemAction(
    private val viewModel: EnterTipsViewModel,
    private val list: List<String>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.setSelectedTabName(list[index])
    }
}
