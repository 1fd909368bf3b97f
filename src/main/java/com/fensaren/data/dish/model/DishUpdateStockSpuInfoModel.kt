/*
 * Names the SPU whose stock is updated; spu_id defaults to empty.
 */
package com.fensaren.data.dish.model

data class DishUpdateStockSpuInfoModel(var spu_id: String = "")
