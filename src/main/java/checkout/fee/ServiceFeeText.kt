/*
 * Builds display labels for fee lines: percent suffixes added to a name, and service-fee labels
 * taken from string resources chosen by taxability and by whether the fee is taken as an
 * order-amount ratio.
 */
@file:JvmName("ServiceFeeText")

package checkout.fee

import app.format.MoneyFormatter
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.CalculateMethod
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.data.shop.model.PaymentServiceFeeModel
import com.fensaren.module_data.R

fun formatRateLabel(costName: String, rate: Double): String{
    // A rate of zero or below returns costName with no percent suffix.
    return if (rate> 0) {
        "$costName(${MoneyFormatter.formatHideTailZero(rate)}%)"
    } else {
        costName
    }
}

/**
 * If calMethod is null, or getRate returns null, costName comes back unchanged.
 */
fun appendCalcRate(costName: String, calMethod: CalculateMethod? = null) = "$costName${calMethod?.getRate() ?: ""}"

fun noTaxServiceFeeLabel(rate: Double) = StringUtils.getString(R.string.common_service_fee_no_tax) + "(${MoneyFormatter.formatHideTailZero(rate)}%)"

fun serviceFeeLabel(isTaxable: Boolean, rate: String, name: String, serviceFee: PaymentServiceFeeModel? = null): String {
    return if(isTaxable) {
        // Only taken_type "order_amount_ratio" picks the ratio strings; a null serviceFee falls to
        // the plain string, and inside this branch serviceFee is smart-cast to non-null.
        if(serviceFee?.taken_type == "order_amount_ratio") {
            StringUtils.getString(R.string.common_service_fee_with_ratio, rate, name, serviceFee.value)
        } else {
            StringUtils.getString(R.string.common_service_fee, rate, name)

        }
    } else{
        // The non-taxable labels ignore the rate and name arguments.
        if(serviceFee?.taken_type == "order_amount_ratio"){
            StringUtils.getString(R.string.common_service_fee_no_tax_with_radio, serviceFee.value)
        } else {
            StringUtils.getString(R.string.common_service_fee_no_tax)
        }
    }
}
