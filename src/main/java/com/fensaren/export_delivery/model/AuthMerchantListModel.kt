/*
 * Holds the merchant list that Gson reads from the JSON key shop_list.
 */
package com.fensaren.export_delivery.model

import com.google.gson.annotations.SerializedName

data class AuthMerchantListModel(
    @SerializedName("shop_list")
    var merchantList: List<AuthMerchantModel>
)
