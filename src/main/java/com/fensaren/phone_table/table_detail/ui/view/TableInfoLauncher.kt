/*
 * Opens the order screen, passing table_id as shopID, table_num as tableId, the diner count and
 * order id from tableDetailState and, in order-by-seat mode, the chosen seats.
 */
package com.fensaren.phone_table.table_detail.ui.view

import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import navigation.OrderNavigator

class TableInfoLauncher(
    private val detail: PhoneTableDetailModel?,
    private val viewModel: TableDetailViewModel,
) : () -> Unit {

    override fun invoke() {
        val id = detail?.table?.table_id
        val table = detail?.table?.table_num
        val people = viewModel.tableDetailState.value?.quantity?.number_of_diners
        // Copies chooseSeatItems into a new ArrayList only when order-by-seat is on; otherwise
        // null is passed as dinners.
        val diners = if (viewModel.orderBySeatState.value) {
            ArrayList(viewModel.chooseSeatItems)
        } else null
        // The fourth and fifth parameters keep their defaults
        OrderNavigator.navigateToOrder(
            shopID = id,
            tableId = table,
            defaultNum = people,
            orderId = viewModel.tableDetailState.value?.id,
            dinners = diners,
        )
    }
}
