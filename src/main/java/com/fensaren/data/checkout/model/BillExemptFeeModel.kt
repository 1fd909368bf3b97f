/*
 * Describes an exempted fee by type, amounts and name, with equality tied to the name alone.
 */
package com.fensaren.data.checkout.model

data class BillExemptFeeModel(
    val feeType: ExemptFeeType? = null,
    val amount: Long? = null,
    val cardAmount: Long? = null,
    val name: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillExemptFeeModel) return false
        return name == other.name // equality is by name only
    }

    /**
     * Hashing only the name keeps hashCode consistent with equals, so sets and map keys hold one
     * entry per name whatever the amounts.
     */
    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }
}
