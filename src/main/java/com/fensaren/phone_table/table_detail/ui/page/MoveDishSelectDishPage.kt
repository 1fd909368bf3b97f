package com.fensaren.phone_table.table_detail.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun MoveDishSelectDishPage() {
    val viewModel: MoveDishSelectDishViewModel = viewModel()
    Column(Modifier.fillMaxSize().background(AppColors.pageBackground())) {
        LazyColumn(
            modifier = Modifier.weight(1f).background(Color.White),
            content = MoveDishListBuilder(viewModel.selectedSeat.value?.dishes ?: arrayListOf(), viewModel)
        )
        Column(Modifier.background(Color.White).padding(16.dp)) {
            ConfirmButtonContent(viewModel).Content()
        }
    }
}

/** One dish: a check box for the whole quantity, and -/+ for how many of it move. */
@Composable
internal fun MoveDishItem(
    index: Int,
    item: DishItem,
    isSelected: Boolean,
    selectedCount: Int,
    onSelect: () -> Unit,
    onToggle: () -> Unit,
    onRemove: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = isSelected, onCheckedChange = { onToggle() })
        Column(Modifier.weight(1f)) {
            Text(item.name.orEmpty(), style = AppTypography.itemName())
            Text("x${item.quantity ?: 0}", style = AppTypography.caption())
        }
        if (isSelected) {
            Text("−", style = AppTypography.title(), modifier = Modifier.clickable(onClick = onRemove).padding(8.dp))
            Text("$selectedCount", style = AppTypography.body())
            Text("+", style = AppTypography.title(), modifier = Modifier.clickable(onClick = onSelect).padding(8.dp))
        } else {
            Spacer(Modifier.width(8.dp))
        }
    }
    Divider(color = AppColors.divider())
}
