/*
 * Carries status strings and shop_id with a spu_info list, defaulting empty.
 */
package com.fensaren.data.dish.model

data class DishUpdateStockModel(var detail_status: String = "", var status: String = "", var shop_id: String = "", var spu_info: List<DishUpdateStockSpuInfoModel> = emptyList())
