package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.fensaren.phone_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.format.TimezoneDateManager

/** The search field above an order list; the keyboard's search key runs the search. */
@Composable
fun SearchBar(searchText: String, onValueChange: (String) -> Unit, onSearch: () -> Unit) {
    OutlinedTextField(
        value = searchText,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 12.dp),
        singleLine = true,
        placeholder = { Text(stringResource(R.string.order_search_hint), style = AppTypography.hintTextStyle()) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
    )
}

/** Card of one past online order: meal number, urge mark, status, delivery method, amount, order number and time. */
@Composable
fun HistoryOrderListItemView(
    mealNumber: String?,
    isUrge: Boolean,
    orderStatus: String,
    statusText: String,
    methodLabel: String,
    amountText: String,
    orderNumber: String,
    orderTime: Long,
    onClick: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().background(AppColors.surface(), AppShapes.card()).clickable(onClick = onClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("#${mealNumber.orEmpty()}", Modifier.weight(1f), style = AppTypography.titleSmall())
            if (isUrge) Image(painterResource(R.drawable.ic_urge), contentDescription = null, modifier = Modifier.size(24.dp))
            Text(statusText, style = AppTypography.tag.copy(color = if (orderStatus == "cancelled") AppColors.textHint() else AppColors.accent()))
        }
        Row {
            OrderInfoItem(Modifier.weight(1f), R.drawable.ic_order_type, methodLabel, fixedColor = AppColors.highlight())
            OrderInfoItem(Modifier.weight(1f), R.drawable.ic_price, amountText)
        }
        Text(orderNumber, style = AppTypography.caption())
        Text(TimezoneDateManager.formatMillis(orderTime, "yyyy-MM-dd HH:mm"), style = AppTypography.caption())
    }
}
