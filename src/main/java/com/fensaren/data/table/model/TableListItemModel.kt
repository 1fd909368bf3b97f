/*
 * Holds one entry of a table listing as a mutable data class that Gson fills from JSON; it has no
 * behaviour of its own, so its values come from deserialization or later assignment.
 */
package com.fensaren.data.table.model

import com.google.gson.annotations.SerializedName

/**
 * Most property names match JSON keys as written, while the last four are mapped by
 * SerializedName; because every parameter has a default, Kotlin emits a no-argument constructor,
 * so keys absent from the JSON keep these defaults.
 */
data class TableListItemModel(
    var isTableGroup: Boolean = false,
    var table_id: String = "",
    var group_id: String = "",
    var group_name: String = "",
    var shop_id: String = "",
    var table_num: String = "",
    var status: String = "",
    var use_duration: Long = 0L,
    var order_ids: List<String>? = null,
    var table_order_amount: Long = 0L,
    var unpaid_amount: Long = 0L,
    var table_code_list: List<TableCodeListItemModel>? = null,
    var dishes_num: Int? = 0,
    var number_of_diners: Int? = 0,
    var checkout_method: String? = null,
    var is_urge: Boolean = false,
    var employee_id : String ? = "",
    var employee_name : String ? = "",
    var order_by : String ? = null,
    var canvas: Canvas? = null,
    var type : String? = "",
    var render_type : String? = "",
    var seat_count : Int? = 0,
    var shape_type : String? = "",
    var ellipse_config : EllipseConfig? = null,
    var rect_config : RectConfig? = null,
    var style_config : StyleConfig? = null,

    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null
)
