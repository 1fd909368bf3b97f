/*
 * Fee-type string constants with getters, exposed to Java as class FeeType.
 */
@file:JvmName("FeeType")

package checkout.fee

const val PERCENT = "percent"
const val AMOUNT = "amount"
const val FIXED_AMOUNT = "fixed_amount"

fun getFixedAmountType() = FIXED_AMOUNT
fun getAmountType() = AMOUNT
fun getPercentType() = PERCENT
