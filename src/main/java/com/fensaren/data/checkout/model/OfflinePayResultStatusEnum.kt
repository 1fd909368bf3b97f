/*
 * Lists offline payment result statuses across the pay and withdraw-pay flows, plus refund and
 * void. It also maps status strings onto these values, with UNKNOWN as the fallback.
 */
package com.fensaren.data.checkout.model

enum class OfflinePayResultStatusEnum(value: String) {
    WAIT_PAY("WAIT_PAY"),
    PAID_FINISH("PAID_FINISH"),
    PAID_FAIL("PAID_FAIL"),
    UNPAID_CLOSE("UNPAID_CLOSE"),
    VOID("VOID"),
    REFUND("REFUND"),
    WAIT_WITHDRAW_PAY("WAIT_WITHDRAW_PAY"),
    WITHDRAW_PAY_FINISH("WITHDRAW_PAY_FINISH"),
    WITHDRAW_PAY_FAIL("WITHDRAW_PAY_FAIL"),
    WITHDRAW_PAY_CLOSE("WITHDRAW_PAY_CLOSE"),
    //特殊类型
    UNKNOWN("UNKNOWN");

    companion object {
        /**
         * Matching is exact and case-sensitive. "PAID_FINISH" gives PAID_FINISH, while
         * "paid_finish", an empty string or any unlisted status falls to UNKNOWN, so callers get
         * no exception the way valueOf would throw one.
         */
        fun fromString(value: String): OfflinePayResultStatusEnum {
            return when (value) {
                "WAIT_PAY" -> WAIT_PAY
                "PAID_FINISH" -> PAID_FINISH
                "PAID_FAIL" -> PAID_FAIL
                "UNPAID_CLOSE" -> UNPAID_CLOSE
                "VOID" -> VOID
                "REFUND" -> REFUND
                "WAIT_WITHDRAW_PAY" -> WAIT_WITHDRAW_PAY
                "WITHDRAW_PAY_FINISH" -> WITHDRAW_PAY_FINISH
                "WITHDRAW_PAY_FAIL" -> WITHDRAW_PAY_FAIL
                "WITHDRAW_PAY_CLOSE" -> WITHDRAW_PAY_CLOSE
                else -> UNKNOWN
            }
        }
    }
}
