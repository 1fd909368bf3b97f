/*
 * Groups a shop's operating settings, and each nested setting model defaults to null so an absent
 * section stays null.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel

/**
 * Only orderStatusFlowSetting has a renamed JSON key; every other property matches its own
 * snake_case name, and inventory_link_status is the one non-nullable String.
 */
data class ShopOperateSettingModel(
    var business_status: String? = "",
    var shift_feature_status: String? = "",
    var feature_setting: FeatureSettingModel? = null,
    var order_setting: OrderSettingModel? = null,
    var upload_business_data_setting: UploadBusinessDataSettingModel? = null,
    @SerializedName("order_status_flow_setting")
    var orderStatusFlowSetting: OrderStatusFlowSettingModel? = null,
    var inventory_link_status:String  = "",
    var order_attribution_setting: OrderAttributionSettingModel? = null
)
