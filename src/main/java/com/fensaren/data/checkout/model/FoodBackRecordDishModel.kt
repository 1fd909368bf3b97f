/*
 * Describes one dish in a food-back record: name, quantity as text, SPU id, extra lists and
 * optional weight data.
 */
package com.fensaren.data.checkout.model

data class FoodBackRecordDishModel(
    val extra_needing_list: List<ExtraNeedingItem>?,
    val extra_option_list: List<ExtraNeedingItem>?,
    val name: String?,
    val quantity: String?,
    val spu_id: String?,
    var is_weight_dishes: Boolean?,
    var weight: Double?,
    var weight_unit: String?,
)
