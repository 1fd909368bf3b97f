package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.checkout.model.PaymentInfoList
import com.fensaren.data.checkout.model.ServiceFeeModel

/**
 * The online or offline side of an order's payment: what is payable, the additional costs still
 * unpaid, and the amounts paid by channel.
 */
data class PaymentInfo(
    val payable_amount: Long? = null,
    val checkout_method: String? = null,
    val unpaid_service_fee: ServiceFeeModel? = null,
    val unpaid_additional_costs: List<AdditionalCostsList>? = null,
    val pay_amount_infos: List<PaymentInfoList>? = null
)
