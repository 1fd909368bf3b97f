/*
 * Fetches the payment setting for the given user's shop through the view model's shop repository
 * and returns the Result as is, storing nothing.
 */
package com.fensaren.phone_order.parent_order_detail.view_model

import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.user.model.User
import kotlin.Result

class PaymentSettingFetch constructor(
   val model : ParentOrderDetailViewModel,
   val user : User
) {
    suspend fun invoke() : Result<ShopPaymentSettingModel> = model.shopRepository.getShopPaymentSetting(
       user.shopId
   )
}
