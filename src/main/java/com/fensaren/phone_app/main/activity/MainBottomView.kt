/*
 * Draws the main screen's bottom tab row from MainViewModel's orderFlow, which holds the selected
 * page tab, "order" or "table". Choosing the other page tab writes the flow, removes the hosted
 * fragments and gives the pager a fresh one-page adapter, so only the chosen tab's fragment is
 * hosted. The report and settings tabs are always drawn unselected.
 */
package com.fensaren.phone_app.main.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation2.RoutePaths
import com.fensaren.phone_app.R
import com.fensaren.phone_app.main.adapter.MainPagerAdapter
import com.fensaren.phone_app.main.view_model.MainViewModel
import router.RouteNavigator
import theme.AppColors
import theme.AppTypography

/**
 * The main screen's tabs: orders and tables swap the pager's page; reports (when the shop's feature
 * is on) and settings open their screens.
 */
@Composable
fun MainBottomView() {
    // The cast requires MainActivity as the direct context; any other host throws
    // ClassCastException.
    val activity = LocalContext.current as MainActivity
    val viewModel: MainViewModel = viewModel()
    val current by viewModel.orderFlow.collectAsState()
    Row(modifier = Modifier.fillMaxWidth().background(Color.White)) {
        listOf("order" to R.string.main_tab_order, "table" to R.string.main_tab_table).forEach { (tab, label) ->
            MainTab(stringResource(label), tab == current) {
                // Tapping the tab that is already selected does nothing, so its fragment is not
                // rebuilt.
                if (tab != current) {
                    viewModel.orderFlow.value = tab
                    // Existing fragments are cleared before the pager receives a one-tab adapter
                    // for the chosen tab.
                    activity.removeAllFragments()
                    activity.binding.viewPager.adapter = MainPagerAdapter(activity, listOf(tab))
                }
            }
        }
        if (viewModel.reportEnabled) {
            MainTab(stringResource(R.string.main_tab_report), false) { RouteNavigator.navigate("/phone_report/report") }
        }
        MainTab(stringResource(R.string.manage_setting), false) { RoutePaths.settingRoute() }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.MainTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        textAlign = TextAlign.Center,
        style = AppTypography.body().copy(color = if (selected) AppColors.accent() else AppColors.textSecondary()),
        modifier = Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = 14.dp)
    )
}
