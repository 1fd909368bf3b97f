package com.fensaren.data.dish.model

import com.fensaren.export_db.entity.SkuModel

/**
 * A dish of the menu. stock_status is "in_stock", "out_of_stock_today" or "delisted"; spec_type
 * "single" means one SKU, whose price is the only entry of sale_price_display.
 */
data class DishesModel(
    var id: String = "",
    var name: String = "",
    var category_id: String = "",
    var dishes_code: String = "",
    var description: String? = "",
    var stock_status: String = "",
    var spec_type: String = "",
    var is_open_price: Boolean = false,
    var is_weight_dishes: Boolean = false,
    var weight_unit: String = "",
    var sale_price_display: List<Long> = emptyList(),
    var sku_list: List<SkuModel>? = null,
    var extra_option_list: List<ExtraModel>? = null,
    var extra_needing_list: List<ExtraModel>? = null,
    var modifier_add_ons_list: List<ExtraModel>? = null,
)
