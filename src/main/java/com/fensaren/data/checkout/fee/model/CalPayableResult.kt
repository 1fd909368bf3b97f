/*
 * Result of a payable calculation: amount, service fee, optional gratuity, extra fees and taxes.
 */
package com.fensaren.data.checkout.fee.model

data class CalPayableResult(
    var payable:Long,
    var service_fee:ServiceFeeRes,
    var gratuity:ServiceFeeRes? = null,
    var extra_fee:List<ExtraFeeModel>,
    val calcTaxModel: CalcTaxModel? = null,
    val calcTaxModelList: List<CalcTaxModel>? = null,
)
