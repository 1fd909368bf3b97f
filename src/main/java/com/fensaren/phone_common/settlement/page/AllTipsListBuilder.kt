/*
 * Turns a paged list of checkout records into tip rows for a lazy list. addItems adds one
 * EnterTipsOrderItem per record, using zero for a missing amount or time and taking tips from the
 * record's own tips details. Row clicks go back through the onClick given at construction.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.compose.LazyPagingItems
import com.fensaren.phone_common.ext.items
import com.fensaren.data.change_schedule.model.RecordsModel
import util.BoolUtils

internal class AllTipsListBuilder(
    private val items: LazyPagingItems<RecordsModel>?,
    private val onClick: (RecordsModel) -> Unit
) {

    fun addItems(lazyListScope: LazyListScope) {
        // A null paging source adds no rows at all.
        items?.let {
            // A null record in a slot renders nothing for that slot.
            lazyListScope.items(it) { item ->
                item?.let {
                    val paymentMethodName = it.payChannelInfo
                    val amount = it.checkout_amount ?: 0L
                    val checkoutTime = it.checkout_time ?: 0L
                    val tips = it.tips_details?.amount
                    val isEntered = BoolUtils.isTrue(it.is_entered_tips)
                    // Only records whose tips and record are both unsettled can be edited
                    val enabled =
                        !BoolUtils.isTrue(it.tips_details?.is_settled) && !BoolUtils.isTrue(it.is_settled)
                    // For example, a record that is not settled but whose tips are settled gets
                    // isVisible false.
                    EnterTipsOrderItem(
                        paymentMethod = paymentMethodName,
                        transactionAmount = amount,
                        transactionTime = checkoutTime,
                        tips = tips,
                        isEntered = isEntered,
                        isVisible = enabled,
                        tableNumber = it.table_num,
                        orderNumber = it.meal_number,
                        onClick = { onClick(it) }
                    )
                }
            }
        }
    }
}
