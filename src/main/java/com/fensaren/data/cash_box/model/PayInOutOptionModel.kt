/*
 * Pairs nullable pay-in and pay-out option lists; both must be passed, since neither has a
 * default.
 */
package com.fensaren.data.cash_box.model

data class PayInOutOptionModel(
    var pay_in_option_list: List<PayInOutOptionList>?,
    var pay_out_option_list: List<PayInOutOptionList>?
)
