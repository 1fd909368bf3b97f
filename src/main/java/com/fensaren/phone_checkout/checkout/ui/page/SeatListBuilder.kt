/*
 * Fills a lazy list with checkout seat rows. When the split type is AA, a header item comes first,
 * followed by one seatItem row per entry in payableItems. Each row reads the split and selection
 * state from the view model when it composes, and a click passes the row's index to
 * updateSplitIndex.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color

import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

internal class SeatListBuilder(
    private val viewModel: CheckoutViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        buildItems(lazyColumn)
    }

    private fun buildItems(lazyColumn: LazyListScope) {
        if (viewModel.splitOrderType.value == SplitOrderType.AA) {
            lazyColumn.item(content = SeatSplitCheckoutPageLambdas.listItem)
        }
        val payableList = viewModel.payableItems
        // Paid rows get a null background and false for the flag after isSelected, while unpaid
        // rows get white and true. The contentType lambda returns null for every index.
        lazyColumn.items(
            payableList.size,
            contentType = { index ->
                payableList[index]
                null
            },
            itemContent = { index ->
                val item = payableList[index]
                val isSelected = viewModel.selectedItemIndex.value == index
                seatItem(
                    item.seatNumber,
                    item.isPaid,
                    item.amount,
                    isSelected,
                    !item.isPaid,
                    if (item.isPaid) null else Color.White,
                    {
                        // Unpaid rows are always clickable. A paid row forwards its index only
                        // when the split type is seat or isSplitBySeatCheckout is true, so a paid
                        // row under AA with no seat checkout ignores clicks.
                        if (item.isPaid && viewModel.splitOrderType.value == SplitOrderType.seat ||
                            item.isPaid && viewModel.isSplitBySeatCheckout() ||
                            !item.isPaid
                        ) {
                            viewModel.updateSplitIndex(index, true)
                        }
                    }
                )
            }
        )
    }
}
