/*
 * Models a merchant configuration response as mutable fields with defaults, exposed through
 * IDeliveryBaseModel; success() reports true only when the success flag is set and uuid is neither
 * null nor empty.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

/**
 * Every property has a default, so a response missing any field still builds: errors defaults to
 * null, acceptance_mode to a fresh AcceptanceMode, and the strings and image list to empty values.
 */
data class MerchantConfigModel(
    var success: Boolean = true,
    var errors: MutableList<DralaRelErrorModel>? = null,
    var acceptance_mode: AcceptanceMode? = AcceptanceMode(),
    var catalog_management_enabled: Boolean? = false,
    var catalog_management_v2_enabled: Boolean? = false,
    var force_close: Boolean? = false,
    var dralarel_active: Boolean? = false,
    var has_multiple_outlets: Boolean? = false, var menu_group_id: String? = "",
    var order_accept_on_timeout: Boolean? = false,
    var order_acceptance_enabled: Boolean? = false,
    var order_auto_accept: Boolean? = false,
    var outlet_type: String? = "",
    var restaurant_generic_images: List<String>? = listOf(),
    var ticket_management_enabled: Boolean? = false,
    var uuid: String? = "",
    var variant_stock_management_enabled: Boolean? = false
) : IDeliveryBaseModel<Any> {
    /**
     * Returns null, so the typed result carries no payload for this model.
     */
    override fun getResultData(): Any? = null

    // A config response only counts as successful when it carries a merchant uuid.
    override fun success(): Boolean = (success && uuid.isNullOrEmpty().not())
}
