/*
 * Gson-mapped user and shop record. @SerializedName maps snake_case JSON keys onto camelCase
 * fields, while the later fields keep snake_case names that match their keys directly.
 */
package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("user_id")
    var userId: String,
    val username: String? = null,
    @SerializedName("supplier_id")
    val supplierId: String,
    @SerializedName("shop_name")
    var shopName: String,
    @SerializedName("shop_id")
    var shopId: String,
    val role: String,
    val nickname: String,
    var permissions: List<String>? = null,
    var shop_source: String? = "",
    var country: String? = "",
    var country_name: String? = "",
    val pin_code: String? = null,
)
