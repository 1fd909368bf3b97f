/*
 * Gson reads JSON key food_back_record_id into dishRefundRecordId, default null.
 */
package com.fensaren.data.table.model

import com.google.gson.annotations.SerializedName

data class DishRefundResultModel(
    @SerializedName("food_back_record_id")
    val dishRefundRecordId:String?=null
)
