/*
 * Draws a two-tab row whose selection belongs to the caller. selectedIndex chooses the indicator
 * and the text styles, and a tap only reports its index through onSelected. The row changes only
 * when the caller passes a new index.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.ui.view.TabIndicator
import com.fensaren.phone_order.R
import theme.AppColors
import theme.AppTypography

/** The two tabs of the order history: in-store orders (index 0) and online orders (index 1). */
@Composable
fun OrderTabBar(selectedIndex: Int, onSelected: (Int) -> Unit) {
    val titles = listOf(stringResource(R.string.print_in_store_orders), stringResource(R.string.print_online_orders))
    // The indicator reads positions[selectedIndex], so selectedIndex must be 0 or 1. divider = {}
    // drops the default divider.
    TabRow(
        selectedTabIndex = selectedIndex,
        backgroundColor = Color.White,
        indicator = { positions -> TabIndicator(color = AppColors.accent(), tabPosition = positions[selectedIndex]) },
        divider = {}
    ) {
        // The order of titles fixes the index reported; swapping them swaps what 0 and 1 mean.
        titles.forEachIndexed { index, title ->
            Tab(selected = index == selectedIndex, onClick = { onSelected(index) }) {
                Text(
                    text = title,
                    style = if (index == selectedIndex) AppTypography.selectedTabStyle() else AppTypography.unselectedTabStyle()
                )
            }
        }
    }
}
