/*
 * Maps each exempt fee kind to the string code it carries.
 */
package com.fensaren.data.checkout.model

enum class ExemptFeeType(
    val code:String
) {
    SERVICE_FEE("service_fee"),
    AUTO_SERVICE_FEE("gratuity"),
    PACKAGE_FEE("package_fee"),
    ADDITIONAL_COST_FEE("additional_costs"),
    /**
     * Shares its code with ADDITIONAL_COST_FEE, so the code alone cannot tell them apart.
     */
    TEMPORARY_CHARGE("additional_costs"),
    TAX("tax");
}
