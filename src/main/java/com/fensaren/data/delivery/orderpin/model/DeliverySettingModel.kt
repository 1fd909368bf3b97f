package com.fensaren.data.delivery.orderpin.model

/**
 * Snake_case property names are the JSON keys; renaming them breaks Gson mapping.
 */
data class DeliverySettingModel(
    var service_status: String? = "",
    var support_platform: List<SupportPlatform>? = emptyList(),
)
