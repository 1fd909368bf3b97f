/*
 * Loads the shop setting for the view model's current shop and caches it in the view model's
 * shopSetting before returning the Result.
 */
package com.fensaren.phone_order.parent_order_detail.view_model

import com.fensaren.data.shop.model.ShopSettingModel
import kotlin.Result

class ShopSettingFetch constructor(
    val model : ParentOrderDetailViewModel
) {
    suspend fun invoke() : Result<ShopSettingModel>{
        // If the shop model or its shop id is null, an empty string is sent as the id.
        val result = model.shopRepository.getShopSetting(model.shopsItemModel?.shop_id ?: "")
        // On failure, shopSetting keeps its previous value and the failed Result is still
        // returned.
        if (result.isSuccess){
            model.shopSetting.value = result.getOrThrow()
        }
        return result
    }
}
