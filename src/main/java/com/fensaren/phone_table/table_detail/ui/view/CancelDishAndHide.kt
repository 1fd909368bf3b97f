/*
 * Callback that applies a dish's open price through the view model and then closes the bottom
 * sheet.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelDishAndHide(
    private val viewModel: TableDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : (String, Long?, Number?) -> Unit {
    override fun invoke(
        dishId: String,
        skuIndex: Long?,
        openPrice: Number?,
    ) {
        // A null price stays null, and any other Number becomes a Double, so an Int 12 arrives as
        // 12.0.
        viewModel.updateDishesOpenPrice(dishId, skuIndex, openPrice?.toDouble())
        scope.launch { sheetState.hide() }
    }
}
