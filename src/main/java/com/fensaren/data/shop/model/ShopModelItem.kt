/*
 * Holds one shop record parsed by Gson, with `@SerializedName` mapping snake_case JSON keys onto
 * camelCase properties; only shopId, supplierId and name can be reassigned afterwards.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor, and a key missing from the
 * JSON keeps its default, such as status "vaild" or rebateRate 0.0.
 */
data class ShopModelItem(
    @SerializedName("shop_id")
    var shopId: String = "",
    @SerializedName("supplier_id")
    var supplierId: String = "",
    @SerializedName("supplier_name")
    val supplierName: String = "",
    @SerializedName("brand_id")
    val brandId: String = "",
    var name: String = "",
    val country: String = "",
    val store_code: String? = "",
    val cover: String? = "",
    val desc: String? = "",
    val logo: String? = "",
    @SerializedName("rebate_rate")
    val rebateRate: Double = 0.0,
    val currency: String = "",
    @SerializedName("story_type")
    val storyType: String? = "",
    val status: String = "vaild",
    val role: String = "",
    @SerializedName("distributor_id")
    val distributorId: String = "",
)
