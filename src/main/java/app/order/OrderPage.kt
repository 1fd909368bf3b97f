/*
 * Builds the order screen as a header, optional promotion and notice banners, a content area
 * chosen by load state, and two dialogs laid over it. Each composable gets the order view model
 * through viewModel(), so with the same owner they all read and write one shared instance. The
 * content pairs a category tab list with a ViewPager2 hosted through AndroidView, whose pages come
 * from an adapter bound to the given fragment. The current page follows the view model's selected
 * tab index rather than user swipes.
 */
package app.order

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

/**
 * The Box stacks its children, so the dialogs composed after the Column draw above it. They stay
 * composed all the time and only their visible flag changes.
 */
@Composable
fun OrderPage(fragment: Fragment) {
    val orderViewModel = androidx.lifecycle.viewmodel.compose.viewModel<com.fensaren.phone_order.main_order.view_model.OrderViewModel>()
    
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxSize()
        ) {
            com.fensaren.phone_order.main_order.ui.view.OrderHeaderView()
            
            // The promotion needs both conditions: notification sound on and a volume ratio at or
            // below 0.3. For example, 0.25 shows it and 0.31 hides it.
            if (setting.event.SettingEvent.notificationSoundState.value) {
                if ((orderViewModel.volumeRatio.value) <= 0.3F) {
                    com.fensaren.phone_order.main_order.ui.view.PromotionView()
                }
            }
            
            // The notice appears only once a platform is selected, meaning selectedPlatform is
            // non-null.
            if (orderViewModel.selectedPlatform.value != null) {
                com.fensaren.phone_order.main_order.ui.view.NoticeView()
            }
            
            PageContentRootView(fragment)
        }
        
        // Dismiss and submit both clear the visibility flag first; submit then passes the entered
        // token to the view model.
        com.fensaren.phone_device.order.TextInputDialog(
            visible = orderViewModel.inputDialogVisible.value,
            onDismiss = {
                orderViewModel.inputDialogVisible.value = false
            },
            onSubmit = { token: String ->
                orderViewModel.inputDialogVisible.value = false
                orderViewModel.submitInput(token)
            }
        )
        
        // Selecting a platform hides the dialog before handing the platform to selectPlatform.
        com.fensaren.phone_device.order.PlatformSelectDialog(
            visible = orderViewModel.platformDialogVisible.value,
            onDismiss = {
                orderViewModel.platformDialogVisible.value = false
            },
            onSelect = { platform: com.fensaren.data.shop.model.DeliveryPlatformModel ->
                orderViewModel.platformDialogVisible.value = false
                orderViewModel.selectPlatform(platform)
            }
        )
    }
}

@Composable
fun PageContentRootView(fragment: Fragment) {
    val orderViewModel = androidx.lifecycle.viewmodel.compose.viewModel<com.fensaren.phone_order.main_order.view_model.OrderViewModel>()
    
    // NoLoading renders nothing, and any state not listed falls to the else branch, which shows an
    // empty state 50dp from the top.
    when (orderViewModel.loadState.value) {
        com.fensaren.phone_common.model.LoadState.NoLoading -> {
        }
        com.fensaren.phone_common.model.LoadState.Loading -> {
            com.fensaren.phone_common.ui.view.LoadingIndicator(
                modifier = Modifier.fillMaxSize()
            )
        }
        com.fensaren.phone_common.model.LoadState.Completed -> {
            PageContentView(fragment)
        }
        else -> {
            com.fensaren.phone_common.ui.view.EmptyState(
                modifier = Modifier.fillMaxSize().padding(
                    top = 50.dp
                )
            )
        }
    }
}

@Composable
fun PageContentView(fragment: Fragment) {
    val orderViewModel = androidx.lifecycle.viewmodel.compose.viewModel<com.fensaren.phone_order.main_order.view_model.OrderViewModel>()
    
    if (orderViewModel.tabs.size > 0) {
        // Holds the ViewPager2 made in the AndroidView factory so that later recompositions can
        // reach the same view.
        val pagerState = remember { mutableStateOf<androidx.viewpager2.widget.ViewPager2?>(null) }
        val currentPage = orderViewModel.getSelectedTabIndex()
        
        // Keep an already created pager in sync with the current page and tab count
        val pager = pagerState.value
        // The pager is null on first composition because the factory has not run yet; the factory
        // sets the page and limit itself.
        if (pager != null) {
            // Passing false jumps straight to the page with no scroll animation.
            pager.setCurrentItem(currentPage, false)
            // A limit equal to the tab count keeps every page alive; with 4 tabs the limit is 4.
            // The limit is only written when it differs.
            if (pager.offscreenPageLimit != orderViewModel.tabs.size) {
                pager.offscreenPageLimit = orderViewModel.tabs.size
            }
        }
        
        // Reruns each time the volume ratio changes, since that can add or remove the promotion
        // view above, and resets the pager height to MATCH_PARENT.
        LaunchedEffect(orderViewModel.volumeRatio.value) {
            pagerState.value?.let { it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT }
        }
        
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxSize()
        ) {
            com.fensaren.phone_order.main_order.ui.view.CategoryTabListView()
            
            // The factory runs once, so the adapter keeps the tabs list it got at creation.
            // Swiping is disabled, so pages change only through setCurrentItem above.
            androidx.compose.ui.viewinterop.AndroidView(
                factory = { context ->
                    val pager = ViewPager2(context)
                    pager.adapter = com.fensaren.phone_order.main_order.adapter.OrderPagerAdapter(fragment, orderViewModel.tabs)
                    pager.isUserInputEnabled = false
                    pager.currentItem = currentPage
                    pager.offscreenPageLimit = orderViewModel.tabs.size
                    pagerState.value = pager
                    pager
                }
            )
        }
    } else {
        com.fensaren.phone_common.ui.view.EmptyState(
            modifier = Modifier.fillMaxSize().padding(
                top = 160.dp + 4.dp
            )
        )
    }
}
