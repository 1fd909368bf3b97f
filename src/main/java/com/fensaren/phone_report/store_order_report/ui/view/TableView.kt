/*
 * Draws a paged table in one lazy column. The column shows the caller's header, a title row, then
 * a row per loaded paging item, or an empty-state item when nothing is loaded. Every row, the
 * title row included, shares one ScrollState. rowContentBuilder turns each item into cells, and
 * each cell's width, text and optional click handler decide how that cell is drawn.
 */
package com.fensaren.phone_report.store_order_report.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.fensaren.phone_report.store_order_report.model.TableCell
import theme.AppColors
import theme.AppTypography

/** A paged table: [header] on top, then a row of column titles ([cellInfos]) and one row per item; it scrolls sideways as one. */
@Composable
fun <T : Any> TableView(
    header: @Composable () -> Unit,
    cellHeight: Dp,
    cellInfos: List<TableCell>,
    itemsList: LazyPagingItems<T>,
    rowContentBuilder: (Any) -> List<TableCell>,
) {
    // Passed to every TableRow; sharing this one state is what keeps the columns aligned during a
    // sideways scroll.
    val scroll = rememberScrollState()
    LazyColumn(Modifier.fillMaxSize().background(Color.White)) {
        item { header() }
        item { TableRow(cellInfos, cellHeight, scroll, true) }
        // Shown when no items are loaded; the header and title row still render above it.
        if (itemsList.itemCount == 0) item(content = TableViewSingletons.emptyState)
        // Reading itemsList[index] lets paging load further pages as rows come into view. A null
        // item, such as a placeholder, draws no row.
        items(itemsList.itemCount) { index -> itemsList[index]?.let { TableRow(rowContentBuilder(it), cellHeight, scroll, false) } }
    }
}

/**
 * title chooses the label style for the column-title row and the body style for data rows.
 */
@Composable
private fun TableRow(cells: List<TableCell>, height: Dp, scroll: androidx.compose.foundation.ScrollState, title: Boolean) {
    Column {
        // Each cell is cell.width dp wide and is clickable only when it has onClick. Text is cut
        // to one line, so every row keeps the given height.
        Row(Modifier.horizontalScroll(scroll).height(height)) {
            cells.forEach { cell ->
                Text(cell.content, Modifier.width(cell.width.dp).let { m -> cell.onClick?.let { m.clickable(onClick = it) } ?: m }.padding(horizontal = 8.dp, vertical = 12.dp),
                    style = if (title) AppTypography.labelStyle() else AppTypography.body(), maxLines = 1)
            }
        }
        Divider(color = AppColors.dividerColor())
    }
}
