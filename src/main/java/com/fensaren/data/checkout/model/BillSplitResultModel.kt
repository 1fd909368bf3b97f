/*
 * Wraps a non-null, mutable list of BillModel bills in bill_list.
 */
package com.fensaren.data.checkout.model

data class BillSplitResultModel(
    val bill_list: MutableList<BillModel>
)
