/*
 * Holds one dish line of an order detail, filled from JSON by Gson. Properties marked with
 * SerializedName read snake_case keys such as sku_id or extra_option_list, while unmarked ones
 * such as category_list or seat_number use their own names as keys. Types from the checkout and
 * table packages carry the spec, sharing, extra cost and gift card data.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.Spec
import com.fensaren.data.table.model.GiftCardInfoModel

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * can build through it, keeping the empty strings, quantity 0 and Spec() for keys missing from the
 * JSON.
 */
data class DishesItem(
    var category_list: List<CategoryList>? = null,
    @SerializedName("extra_needing_list") var extraNeedings: List<ExtraNeeding>? = null,
    @SerializedName("extra_option_list") var extraOptions: List<ExtraOptions>? = null,
    var origin_id: String = "",
    var id: String = "",
    var imgs: List<String>? = null,
    var quantity: Int = 0,
    @SerializedName("sku_id") var skuId: String = "",
    @SerializedName("sku_name") var skuName: String = "",
    @SerializedName("spu_id") var spuId: String = "",
    @SerializedName("spu_name") var spuName: String = "",
    var status: String = "",
    var spec: Spec = Spec(),
    var spec_type: String = "",
    var is_open_price: Boolean = false,
    var fare: DishesFare? = null,
    var remark: String? = "",
    val special_discount: AdditionalCostsList? = null,
    var is_takeaway: Boolean? = null,
    var is_ready: Boolean? = null,
    var is_weight_dishes: Boolean? = null,
    var weight: Double? = null,
    var weight_unit: String? = null,
    val is_inclusive_tax: Boolean? = null,
    val is_tax_free: Boolean? = null,
    var seat_number : String? = null,
    var share_quantity : ShareQuantity? = null,
    var sub_order_id : String = "",
    var name : String = "",
    var custom_code : String = "",
    var gift_card_info : GiftCardInfoModel? = null
)
