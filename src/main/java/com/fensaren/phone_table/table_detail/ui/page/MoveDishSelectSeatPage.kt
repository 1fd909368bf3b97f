package com.fensaren.phone_table.table_detail.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectSeatViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun MoveDishSelectSeatPage() {
    val viewModel: MoveDishSelectSeatViewModel = viewModel()
    Column(Modifier.fillMaxSize().background(AppColors.pageBackground())) {
        Text(
            "${stringResource(R.string.seat_order_select_seat)} (${viewModel.prepareSeat.value?.dishQuantity ?: 0})",
            style = AppTypography.sectionTitle(),
            modifier = Modifier.padding(16.dp)
        )
        LazyColumn(Modifier.weight(1f).background(Color.White)) {
            items(viewModel.seats) { seat ->
                Row(
                    Modifier.fillMaxWidth().clickable { viewModel.selectSeat(seat.seatNumber) }.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("${stringResource(R.string.seat_order_seat)} ${seat.seatNumber}", style = AppTypography.body(), modifier = Modifier.weight(1f))
                    RadioButton(selected = viewModel.targetSeat.value == seat.seatNumber, onClick = { viewModel.selectSeat(seat.seatNumber) })
                }
                Divider(color = AppColors.divider())
            }
        }
        Column(Modifier.background(Color.White).padding(16.dp)) {
            ActionButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.common_confirm),
                size = ButtonSize.Large,
                enabled = viewModel.targetSeat.value != null && !viewModel.submitting.value,
                onClick = { viewModel.confirm() }
            )
        }
    }
}
