/*
 * Builds the same tip rows as the all-tips list from paged checkout records, but reads each row's
 * tips from the view model's editedTips map instead of from the record. A record with no entry
 * under its checkout_record_id gets null tips. Row clicks go back through the onClick given at
 * construction.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.compose.LazyPagingItems
import com.fensaren.phone_common.ext.items
import com.fensaren.data.change_schedule.model.RecordsModel
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import util.BoolUtils

internal class UnEnterTipsListBuilder(
    private val items: LazyPagingItems<RecordsModel>?,
    private val viewModel: EnterTipsViewModel,
    private val onClick: (RecordsModel) -> Unit
) {

    fun addItems(lazyListScope: LazyListScope) {
        // With no paging source, nothing is added.
        items?.let {
            // A null record renders nothing for its slot.
            lazyListScope.items(it) { item ->
                item?.let {
                    val paymentMethodName = it.payChannelInfo
                    val amount = it.checkout_amount ?: 0L
                    val checkoutTime = it.checkout_time ?: 0L
                    // Tips come from the locally edited values keyed by checkout record id
                    val tips = viewModel.editedTips[it.checkout_record_id]?.value?.amount
                    val isEntered = BoolUtils.isTrue(it.is_entered_tips)
                    // A row is editable only while neither its tips details nor the record itself
                    // is settled.
                    val enabled =
                        !BoolUtils.isTrue(it.tips_details?.is_settled) && !BoolUtils.isTrue(it.is_settled)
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
