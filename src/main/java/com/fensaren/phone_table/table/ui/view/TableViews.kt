/*
 * Compose building blocks of the table pages: a search field, table cards, a count badge and a
 * filter bar of two drop-downs. SearchBar keeps its own keyword and reports each edit. TableCard
 * picks its colour and texts from the table status. The filter bar writes each pick into the
 * TablePageFilterBarStateModel, closes that menu, then passes the same state object to the caller.
 */
package com.fensaren.phone_table.table.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.model.FilterBarItemModel
import com.fensaren.phone_table.table.model.TablePageFilterBarStateModel
import theme.AppColors
import theme.AppTypography

/**
 * Holds no state: it shows key and reports each edit, so the caller must feed the new value back
 * or the field will not change.
 */
@Composable
fun SearchBarView(key: String, onChangeValue: (String) -> Unit) {
    OutlinedTextField(
        value = key,
        onValueChange = onChangeValue,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        placeholder = { Text(stringResource(R.string.table_search_hint), style = AppTypography.hintTextStyle()) },
    )
}

@Composable
fun SearchBar(initialKeyword: String, onSearch: (String) -> Unit) {
    // remember keeps the typed text across recompositions. initialKeyword is read only on first
    // composition, so later changes to it are ignored.
    val keyword = remember { mutableStateOf(initialKeyword) }
    Box(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 12.dp)) {
        SearchBarView(keyword.value) {
            keyword.value = it
            // Fires on every keystroke, not on submit.
            onSearch(it)
        }
    }
}

/** Card of one table; colour and texts follow the status: empty, to_confirm, to_pay. */
@Composable
fun TableCard(
    status: String,
    useDuration: Long,
    tableNum: String,
    isUrging: Boolean,
    unpaidAmount: Long,
    numberOfGuests: Boolean,
    diners: Int,
    staffName: String?,
    onClick: () -> Unit,
) {
    // Any status other than empty or to_confirm, such as to_pay, gets the price colour for its
    // border and texts.
    val color = when (status) {
        "empty" -> AppColors.textSecondary()
        "to_confirm" -> AppColors.accent()
        else -> AppColors.priceText()
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(110.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(1.dp, color, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(tableNum, style = AppTypography.title())
            // The urge label appears at the top right only while isUrging is true.
            if (isUrging) Text(stringResource(R.string.common_urge), style = AppTypography.caption().copy(color = AppColors.priceText()))
        }
        // An empty table shows only its number and the available text, with no amount, duration or
        // staff.
        if (status == "empty") {
            Text(stringResource(R.string.table_available), style = AppTypography.body().copy(color = color))
        } else {
            // to_confirm shows a label. Any other busy status shows the unpaid amount with its
            // currency symbol.
            Text(
                if (status == "to_confirm") stringResource(R.string.table_to_confirm) else MoneyFormatter.formatWithSymbol(unpaidAmount),
                style = AppTypography.body().copy(color = color)
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Integer division by 60, so a useDuration of 150 shows "2 min". When
                // numberOfGuests is true, the diner count is appended, giving "2 min · 4".
                Text("${useDuration / 60} min" + if (numberOfGuests) " · $diners" else "", style = AppTypography.caption())
                // A null staff name shows as empty text.
                Text(staffName.orEmpty(), style = AppTypography.caption(), maxLines = 1)
            }
        }
    }
}

@Composable
fun TableBadgeView(count: Int, offsetX: Dp, offsetY: Dp, defaultContent: @Composable () -> Unit) {
    Box {
        defaultContent()
        // No badge for a zero or negative count. The offset shifts the badge from the content's
        // top right corner.
        if (count > 0) {
            Box(
                Modifier.align(Alignment.TopEnd).offset(offsetX, offsetY).background(AppColors.priceText(), CircleShape)
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                Text(count.toString(), style = AppTypography.caption().copy(color = Color.White))
            }
        }
    }
}

/** Status and group drop-downs over the table grid; a pick is applied at once. */
@Composable
fun TablePageFilterBarView(state: TablePageFilterBarStateModel, onSelectedChanged: (TablePageFilterBarStateModel) -> Unit) {
    Row(Modifier.fillMaxWidth().height(48.dp).background(Color.White).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // With nothing selected, the title falls back to the all-statuses text. The area drop-down
        // does the same with the all-areas text.
        FilterDropdown(
            title = state.getSelectedStatusItem()?.name ?: stringResource(R.string.table_all_status),
            items = state.statusDataList,
            expanded = state.isDropdownStatusList.value,
            onExpand = { state.dropDownStatus(it) },
        ) {
            // The picked index, which is -1 for the all entry, goes into the state first; then the
            // menu closes and the caller gets the updated state.
            state.selectedStatus(it)
            state.dropDownStatus(false)
            onSelectedChanged(state)
        }
        FilterDropdown(
            title = state.getSelectedGroupItem()?.name ?: stringResource(R.string.table_all_areas),
            items = state.groupDataList,
            expanded = state.isDropdownGroupList.value,
            onExpand = { state.dropDownGroup(it) },
        ) {
            state.selectedGroup(it)
            state.dropDownGroup(false)
            onSelectedChanged(state)
        }
    }
}

/**
 * Same as TablePageFilterBarView under another name.
 */
@Composable
fun TablePageFilterBar(state: TablePageFilterBarStateModel, onSelectedChanged: (TablePageFilterBarStateModel) -> Unit) =
    TablePageFilterBarView(state, onSelectedChanged)

@Composable
private fun FilterDropdown(
    title: String?,
    items: List<FilterBarItemModel>,
    expanded: Boolean,
    onExpand: (Boolean) -> Unit,
    onSelect: (Int) -> Unit,
) {
    Box(Modifier.padding(end = 24.dp)) {
        // Tapping the title toggles the menu; a null title shows only the arrow.
        Text(title.orEmpty() + " ▾", style = AppTypography.body(), modifier = Modifier.clickable { onExpand(!expanded) })
        // Dismissing the menu, for example by tapping outside it, only closes it and selects
        // nothing.
        DropdownMenu(expanded = expanded, onDismissRequest = { onExpand(false) }) {
            // The all entry comes first and sends -1. Item entries send their position in items,
            // so 0 is the first real item and not the all entry.
            DropdownMenuItem(onClick = { onSelect(-1) }) { Text(stringResource(R.string.common_all)) }
            items.forEachIndexed { index, item ->
                DropdownMenuItem(onClick = { onSelect(index) }) { Text(item.name.orEmpty()) }
            }
        }
    }
}
