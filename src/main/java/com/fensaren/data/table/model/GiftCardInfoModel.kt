package com.fensaren.data.table.model

import com.fensaren.data.crm.model.GiftCardDetailModel
import java.io.Serializable

/**
 * Describes a gift card action: the number, card_type and operate_type are required, while the
 * reload amount, denomination, detail and the mixed-payment and checkout flags are optional and
 * default to null.
 */
data class GiftCardInfoModel(
    var card_number: String,
    var card_type: String,
    var operate_type: String,
    var reload_amount: Long? = null,
    var denomination: Long? = null,
    var detail: GiftCardDetailModel? = null,
    var isMixPayment: Boolean? = null,
    var atOnceCheckout: Boolean? = null
): Serializable
