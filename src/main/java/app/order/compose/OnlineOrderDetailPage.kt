/*
 * Builds an online order detail screen with a top bar titled with the formatted order status, a
 * two-tab row, a divider and a two-page horizontal pager. Both composables get
 * OnlineOrderDetailViewModel through viewModel(), which returns one instance within the same store
 * owner, so its page value is the selected index they share. Tapping a tab calls setPage and the
 * pager animates to that page; a swipe writes the pager's current page back, so the tabs and the
 * pager follow one index.
 */
package app.order.compose

import android.annotation.SuppressLint
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import app.order.util.OrderStatusFormatter
import com.fensaren.phone_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.TabIndicator
import com.fensaren.phone_order.R
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel

@Composable
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
fun OnlineOrderDetailPage() {
    val viewModel = viewModel<OnlineOrderDetailViewModel>()
    // The pager always starts at page 0, and the first LaunchedEffect below then scrolls it to the
    // view model's page if that differs.
    val pagerState = rememberPagerState(initialPage = 0)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppTopBar(title = OrderStatusFormatter.format(viewModel.orderStatus))

        OnlineOrderDetailTabsView()

        Divider(color = AppColors.divider(), thickness = 1.dp)

        // Keep the pager and the selected tab in sync in both directions
        LaunchedEffect(key1 = viewModel.page.value, block = {
            pagerState.animateScrollToPage(viewModel.page.value)
        })
        // Keyed on currentPage, this reruns once a swipe changes the page and stores it. The value
        // it writes equals the pager's own page, so the scroll it triggers in the effect above
        // lands where the pager already is.
        LaunchedEffect(key1 = pagerState.currentPage, block = {
            viewModel.page.value = pagerState.currentPage
        })


        // The count of 2 must match the two tabs built in OnlineOrderDetailTabsView, because the
        // page index is also used to look up tabPositions.
        HorizontalPager(
            count = 2,
            modifier = Modifier.fillMaxSize(),
            state = pagerState,
            content = OnlineOrderDetailSingletons.pageContentLambda
        )
    }
}

@Composable
fun OnlineOrderDetailTabsView() {
    val viewModel = viewModel<OnlineOrderDetailViewModel>()
    val tabs = listOf(stringResource(R.string.order_summary), stringResource(R.string.order_customer))

    // Reading page.value here makes the tab row recompose whenever the page changes. It must stay
    // 0 or 1 for tabPositions[tabIndex] to be valid.
    val tabIndex = viewModel.page.value
    TabRow(
        selectedTabIndex = tabIndex,
        backgroundColor = Color.White,
        indicator = { tabPositions ->
            TabIndicator(
                color = AppColors.primary(),
                tabPosition = tabPositions[tabIndex]
            )
        },
        divider = {},
        tabs = {
            tabs.forEachIndexed { index, tab ->
                val enable = index == tabIndex

                // When the selection moves, for example from page 0 to page 1, tab 1 fades to the
                // primary color and tab 0 fades to the secondary color over 250 ms.
                val color by animateColorAsState(
                    if (enable) AppColors.primary() else AppColors.textSecondary(),
                    animationSpec = tween(250, easing = FastOutSlowInEasing)
                )
                val baseStyle = if (enable) {
                    AppTypography.tabSelected()
                } else {
                    AppTypography.tabNormal()
                }
                // The animated color overrides the typography's own color, so the text style
                // switches at once while the color fades.
                val style = baseStyle.copy(color = color)

                Text(
                    text = tab,
                    modifier = Modifier.clickableNoIndication { viewModel.setPage(index) }.padding(horizontal = 20.dp, vertical = 12.dp),
                    textAlign = TextAlign.Center,
                    style = style
                )
            }
        }
    )
}
