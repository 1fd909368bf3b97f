/*
 * Renders a VIP coupon redemption screen: a top bar above a paged, pull-to-refresh list of
 * coupons, plus a redeem dialog, a toast and a loading overlay. Both composables obtain the same
 * CrmVipRedeemViewModel from the enclosing ViewModelStoreOwner, so all shared state lives there:
 * the page load state, the paging data, the selected coupon and the dialog, toast and loading
 * flags. Tapping a coupon calls onSelectCoupon, and the dialog it shows reports back through
 * onConfirm or onDismiss. The list reloads on a swipe, through viewModel.refresh(), or when the
 * view model emits a "refresh_list" event.
 */
package com.fensaren.phone_order.crm_coupon.ui.page

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.ext.items
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.LoadStateView
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.MessageToast
import com.fensaren.phone_order.R
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import coupon.CouponItem
import coupon.CouponRedeemDialog
import app.format.TimezoneDateManager
import theme.AppColors
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The Scaffold content lambda ignores its PaddingValues argument, so this lint warning is
 * suppressed.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun CrmVipRedeemPage() {
    // The status bar height comes from BarUtils in pixels and is converted to dp so it can serve
    // as top padding that pushes the bar's contents below the status bar.
    val viewModel = viewModel<CrmVipRedeemViewModel>()
    // 状态栏高度
    val statusBarHeight = Dp(SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat()).toFloat())
    // Whether the page body appears is decided by LoadStateView from the view model's page-level
    // load state.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                modifier = Modifier
                    .background(AppColors.topBar())
                    .padding(top = statusBarHeight),
                title = "VIP",
                titleColor = Color.White,
                navigationIcon = R.drawable.ic_common_back_white,
                backgroundColor = AppColors.topBar()
            )
        },
        backgroundColor = Color.White,
        content = {
            LoadStateView(viewModel.loadState.value) { PageContentView() }
        }
    )
}

@Composable
private fun PageContentView() {
    val viewModel = viewModel<CrmVipRedeemViewModel>()
    // The result is null while the view model has no paging flow, and every use below is
    // null-safe.
    val pagingData = viewModel.pagingData?.collectAsLazyPagingItems()
    // The key is the hash of the LazyPagingItems object, so collection restarts against the
    // current list whenever that object is replaced; a null list hashes to 0.
    LaunchedEffect(pagingData.hashCode()) {
        viewModel.eventFlow.collect {
            // Only the "refresh_list" event triggers a reload, and null events are ignored.
            if (it?.event == "refresh_list") {
                pagingData?.refresh()
            }
        }
    }
    val listState = rememberLazyListState()
    // This gates the swipe gesture, so pulling down only refreshes when the list is scrolled fully
    // to the top.
    val isListAtTop = remember {
        mutableStateOf(true)
    }
    LaunchedEffect(listState) {
        // The value is true only at item 0 with offset 0. distinctUntilChanged writes the state
        // only when it flips, not on every scroll frame.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { (index, offset) -> offset == 0 && index == 0 }
            .distinctUntilChanged()
            .collect { isListAtTop.value = it }
    }
    // The spinner mirrors the paging refresh state, so it also shows for reloads started by the
    // event above.
    SwipeRefresh(
        state = rememberSwipeRefreshState(pagingData?.loadState?.refresh is LoadState.Loading),
        onRefresh = { viewModel.refresh() },
        modifier = Modifier.fillMaxSize(),
        swipeEnabled = isListAtTop.value,
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        },
        content = {
            LazyColumn(Modifier.fillMaxSize()) {
                // This fixed spacer is the first list item, so the list has one entry even when
                // there is no paging data.
                item { Spacer(Modifier.height(10.dp)) }
                if (pagingData != null) {
                    items(pagingData) { item ->
                        item ?: return@items
                        // Placeholders and entries without coupon_info render nothing.
                        val couponInfo = item.coupon_info?.run { this } ?: return@items
                        CouponItem(
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                            titlePadding = PaddingValues(start = 14.dp, top = 12.dp, end = 0.dp, bottom = 12.dp),
                            enabled = true,
                            title = couponInfo.title.orEmpty(),
                            minPrice = couponInfo.discount_rule?.min_consumption,
                            maxDiscountPrice = couponInfo.discount_rule?.max_discount,
                            discountType = couponInfo.discount_type.orEmpty(),
                            discount = couponInfo.discount_rule?.discount,
                            discountPercent = couponInfo.discount_rule?.discount_percent,
                            validity = stringResource(R.string.crm_vip_expire_date) + " " +
                                TimezoneDateManager.formatMillis(item.end_time ?: 0L, "yyyy-MM-dd"),
                            onClick = {
                                viewModel.onSelectCoupon(item)
                            }
                        )
                    }
                }
            }
        },
    )
    // The dialog needs both the flag and a selected coupon that has coupon_info; if either is
    // missing, nothing is drawn.
    if (viewModel.showCouponDialog.value) {
        (viewModel.selectedCoupon?.coupon_info)?.apply {
            // Inside apply, title, discount_rule and discount_type refer to coupon_info's fields,
            // while the named argument title is the dialog heading.
            CouponRedeemDialog(
                title = stringResource(R.string.crm_vip_coupon_redeem),
                coupon = title.orEmpty(),
                minPrice = discount_rule?.min_consumption,
                maxDiscountPrice = discount_rule?.max_discount,
                discountType = discount_type.orEmpty(),
                discount = discount_rule?.discount,
                discountPercent = discount_rule?.discount_percent,
                validity = stringResource(R.string.crm_vip_expire_date) + " " +
                    TimezoneDateManager.formatMillis(viewModel.selectedCoupon!!.end_time ?: 0L, "yyyy-MM-dd"),
                confirmButton = stringResource(R.string.crm_vip_redeem),
                onClickConfirm = { viewModel.onConfirm() },
                onClickDismiss = { viewModel.onDismiss() }
            )
        }
    }
    // The toast stays while the message is non-blank, and its callback clears the message to hide
    // it.
    if (viewModel.toastMessage.value.isNotBlank()) {
        MessageToast(viewModel.toastMessage.value) { viewModel.toastMessage.value = "" }
    }
    // The overlay is the last thing emitted here, and it is shown only while the view model's
    // showLoading flag is set.
    if (viewModel.showLoading.value) {
        LoadingIndicator(
            Modifier
                .fillMaxSize()
                .background(AppColors.overlay())
        )
    }
}
