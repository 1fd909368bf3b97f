package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation

internal fun writeOperation(operation: MutableState<DishesOperation>, value: DishesOperation) {
    operation.value = value
}
