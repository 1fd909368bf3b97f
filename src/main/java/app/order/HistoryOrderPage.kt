/*
 * Shows order history as two pages in a ViewPager2 hosted inside Compose, behind the shared
 * load-state view. Both composables get HistoryOrderViewModel through viewModel(), which yields
 * one instance per owner. So pageIndex is what links the tab bar, which writes it, to the pager,
 * which recomposition moves to it.
 */
package app.order

import android.view.ViewGroup
import theme.AppColors
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.viewpager2.widget.ViewPager2
import com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel

@Composable
fun HistoryOrderPage(fragment: Fragment) {
    val viewModel = viewModel<HistoryOrderViewModel>()
    com.fensaren.phone_common.ui.view.LoadStateView(loadState = viewModel.loadState.value) {
        PageContent(fragment)
    }
}


@Composable
private fun PageContent(fragment: Fragment) {
    val viewModel = viewModel<HistoryOrderViewModel>()
    // The adapter receives these two keys, and their order fixes which page sits at index 0 and
    // which at index 1.
    val tabs = listOf("history_in_store_order","history_online_order")
    // Holds the pager built by the factory so later recompositions can reach it; it stays null
    // until the factory has run.
    val pagerState = remember { mutableStateOf<ViewPager2?>(null) }
    val selectedIndex = viewModel.pageIndex.value

    // On the first pass this is skipped because pagerState is still null, which is why the factory
    // also sets currentItem; afterwards each change of pageIndex jumps to the page without
    // animation.
    pagerState.value?.setCurrentItem(selectedIndex, false)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When this is false the tab bar is hidden, and nothing in this page changes
            // pageIndex.
            if (viewModel.canViewOnlineOrder.value){
                com.fensaren.phone_order.main_order.ui.view.OrderTabBar(selectedIndex) { selectedIndex ->
                    viewModel.pageIndex.value = selectedIndex
                }
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                )
            }

            AndroidView(
                factory = { context ->
                    ViewPager2(context).apply {
                        adapter = com.fensaren.phone_order.main_order.adapter.OrderPagerAdapter(
                            fragment,
                            tabs
                        )
                        isUserInputEnabled = false
                        currentItem = selectedIndex
                        // With two tabs this is 2, so neither page is dropped while the other is
                        // shown.
                        offscreenPageLimit = tabs.size
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        pagerState.value = this
                    }
                }
            )

        }
    }
}
