/*
 * Click callback holding one SKU; invoking it passes that SKU to viewModel.selectSku.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class SkuSelectClick(
    private val viewModel: PlaceOrderViewModel,
    private val sku: SkuModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.selectSku(sku)
    }
}
