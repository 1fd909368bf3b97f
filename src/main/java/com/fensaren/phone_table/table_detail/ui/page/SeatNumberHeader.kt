/*
 * Draws the header of the dish list: a full-width row 50dp high with 16dp horizontal padding. The
 * row shows the seat label and the selected seat's number, and a divider follows it.
 */
package com.fensaren.phone_table.table_detail.ui.page

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.phone_table.R
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel

import theme.AppColors
import theme.AppTypography

/**
 * 座位号标题
 */
internal class SeatNumberHeader(private val viewModel: MoveDishSelectDishViewModel) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth().height(50.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // If selectedSeat holds null, the string template prints the word null after the
            // label.
            Text(
                "${stringResource(R.string.seat_order_seat)} ${viewModel.selectedSeat.value?.seatNumber}",
                style = AppTypography.body().copy(color = AppColors.text())
            )
        }
        Divider(color = AppColors.divider())
    }
}
