/*
 * Builds the Bluetooth printer screen from a top bar, then either an empty placeholder (when the
 * printer list view model has no printers) or a two-tab header over a two-page pager, and finally
 * a bottom button area. The tab row, the pager and the bottom buttons all read or write
 * indexSelState on BluetoothPrinterViewModel. Because viewModel() without a key returns the same
 * instance within one ViewModelStoreOwner, every composable here that fetches it shares that one
 * state. Two LaunchedEffects keep the pager and the index in step in both directions. The bottom
 * area shows an add-printer button for index 0 and resume and save buttons for the auto-print
 * rules for index 1.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState

import com.fensaren.phone_common.ext.clickWithEffect
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.ScreenContainer
import com.fensaren.phone_common.ui.view.TabIndicator
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel

import analytics.AnalyticsTracker
import printer.PrinterRouter
import theme.AppColors
import theme.AppTypography

@OptIn(
    ExperimentalPagerApi::class,
)
@Composable
fun BluetoothPrinterPage() {
    // This is the same instance that BottomButton and OnlineOrderDetailTabsView obtain, so all
    // three see one indexSelState.
    val printerViewModel: BluetoothPrinterViewModel = viewModel()
    val printerListViewModel: BluetoothPrinterListViewModel = viewModel()
    val pagerState = rememberPagerState(
        initialPage = 0,
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AppTopBar(title = stringResource(id = R.string.printer_local_printer))
        // When the list is empty the tabs and pager are not composed at all, so indexSelState
        // keeps whatever value it last had, and BottomButton still switches on it.
        if (printerListViewModel.printers.isEmpty()) {
            EmptyView()
        } else {
            OnlineOrderDetailTabsView()

            Divider(color = AppColors.dividerColor(), thickness = 1.dp)

            // Selected tab drives the pager
            LaunchedEffect(printerViewModel.indexSelState.value) {
                // Restarts whenever the index changes. For example, tapping tab 1 sets the index
                // to 1 and jumps the pager to page 1 without animation.
                pagerState.scrollToPage(printerViewModel.indexSelState.value)
            }

            // Swiping the pager updates the selected tab
            LaunchedEffect(pagerState.currentPage) {
                // Closes the loop. After a swipe to page 1 the index becomes 1, which re-keys the
                // effect above. Scrolling to the page already shown leaves currentPage unchanged,
                // so this effect does not fire again and the cycle ends.
                printerViewModel.indexSelState.value = pagerState.currentPage
            }

            // The count is fixed at 2 and lines up with the two tab titles and the two branches of
            // the when below; any other page index would render nothing.
            HorizontalPager(
                count = 2,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = pagerState,
            ) { page ->
                when (page) {
                    0 -> BluetoothPrinterListPage()
                    1 -> BluetoothPrinterAutoPrintPage()
                }
            }
        }
        // Composed outside the if, so the bottom buttons appear even when no printers are listed.
        BottomButton()
    }
}

@Composable
private fun BottomButton() {
    // The buttons depend only on indexSelState. Index 0 shows a single add button, 1 shows a
    // resume and save pair, and any other value shows nothing.
    val printerViewModel: BluetoothPrinterViewModel = viewModel()
    val autoPrintViewModel: BluetoothPrinterAutoPrintViewModel = viewModel()
    ScreenContainer {
        when (printerViewModel.indexSelState.value) {
            // Logs an analytics event before routing to the connect-printer screen.
            0 -> ActionButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.printer_add_printer),
                size = ButtonSize.Large,
                onClick = {
                    AnalyticsTracker.trackEvent()
                    PrinterRouter.toConnectPrinter()
                },
            )
            // Both buttons split the row equally through weight(1f), with 12 dp between them.
            1 -> Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ActionButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.printer_resume),
                    style = ButtonStyle.OutlineAccent,
                    size = ButtonSize.Large,
                    onClick = {
                        autoPrintViewModel.initRules()
                    }
                )
                ActionButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.common_save),
                    size = ButtonSize.Large,
                    onClick = {
                        autoPrintViewModel.saveRules()
                    }
                )
            }
        }
    }
}

@Composable
private fun ColumnScope.EmptyView() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(top = 44.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            contentDescription = null,
            painter = painterResource(id = R.drawable.ic_printer_selector_empty),
            modifier = Modifier
                .width(160.dp)
                .height(124.dp)
        )
        Text(
            modifier = Modifier.padding(top = 16.dp),
            text = stringResource(R.string.printer_no_printer_available),
            style = AppTypography.hintTextStyle().copy(
                color = AppColors.hintColor(),
            )
        )
    }
}

@Composable
private fun OnlineOrderDetailTabsView() {
    val orderDetailViewModel: BluetoothPrinterViewModel = viewModel()
    val tabTitles = listOf(
        stringResource(R.string.printer_my_printer),
        stringResource(R.string.printer_auto_print),
    )
    // Read once per composition and used for the indicator, the text style and the color. It must
    // stay within 0..1 because it indexes tabPositions for the two tabs.
    val selectedIndex = orderDetailViewModel.indexSelState.value
    TabRow(
        selectedTabIndex = selectedIndex,
        backgroundColor = Color.White,
        indicator = { tabPositions ->
            TabIndicator(color = AppColors.accentColor(), tabPosition = tabPositions[selectedIndex])
        },
        divider = {},
    ) {
        tabTitles.forEachIndexed { index, title ->
            val color by animateColorAsState(
                if (index == selectedIndex) {
                    AppColors.accentColor()
                } else {
                    AppColors.unselectedColor()
                },
                animationSpec = tween(
                    durationMillis = 250,
                    easing = FastOutSlowInEasing,
                )
            )
            Text(
                modifier = Modifier
                    .clickWithEffect {
                        // A tap only calls selectTab. The pager follows once indexSelState
                        // changes, through the first LaunchedEffect in BluetoothPrinterPage.
                        orderDetailViewModel.selectTab(index)
                    }
                    .padding(vertical = 12.dp, horizontal = 20.dp),
                text = title,
                style = (if (index == selectedIndex) {
                    AppTypography.selectedTabStyle()
                } else {
                    AppTypography.unselectedTabStyle()
                }).copy(color = color),
                textAlign = TextAlign.Center,
            )
        }
    }
}
