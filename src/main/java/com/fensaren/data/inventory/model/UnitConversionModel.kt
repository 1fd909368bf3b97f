/*
 * Holds one unit conversion: a ratio converting from one unit to another, scoped to a company and
 * shop, possibly preset.
 */
package com.fensaren.data.inventory.model

data class UnitConversionModel(
    val belong_to: Int, //所属
    var company_id: String,  //公司id
    var convert_ratio: Number,  //换算比列
    var from_unit_id: String,
    var from_unit_name: String,
    var id: String,
    var is_preset: Boolean,   //是否预设
    var shop_id: String, //门店id
    var to_unit_id: String,
    var to_unit_name: String,
)
