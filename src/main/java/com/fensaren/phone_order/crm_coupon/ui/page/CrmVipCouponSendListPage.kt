package com.fensaren.phone_order.crm_coupon.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.format.TimezoneDateManager
import com.fensaren.phone_common.ext.items
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.LoadStateView
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.MessageToast
import com.fensaren.phone_order.R
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel
import coupon.CouponItem
import navigation.NavigationRouter
import theme.AppColors

/**
 * The shop's coupons that can be sent; a tap asks to confirm, then sends the coupon to the member.
 */
@Composable
fun CrmVipCouponSendListPage() {
    val viewModel = viewModel<CrmVipCouponSendListViewModel>()
    Column(Modifier.fillMaxSize().background(AppColors.pageBackground())) {
        AppTopBar(title = stringResource(R.string.crm_vip_coupon_send), onBack = { NavigationRouter.back() })
        LoadStateView(viewModel.loadState.value) {
            val items = viewModel.pagingData?.collectAsLazyPagingItems()
            LazyColumn(Modifier.fillMaxSize()) {
                if (items != null) items(items) { item ->
                    item ?: return@items
                    CouponItem(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                        titlePadding = PaddingValues(14.dp, 12.dp, 0.dp, 12.dp),
                        enabled = !viewModel.sending.value,
                        title = item.title.orEmpty(),
                        minPrice = item.discount_rule?.min_consumption,
                        maxDiscountPrice = item.discount_rule?.max_discount,
                        discountType = item.discount_type.orEmpty(),
                        discount = item.discount_rule?.discount,
                        discountPercent = item.discount_rule?.discount_percent,
                        validity = stringResource(R.string.crm_vip_expire_date) + " " + TimezoneDateManager.formatMillis(item.end_time ?: 0L, "yyyy-MM-dd"),
                        onClick = { viewModel.selectItem(item) }
                    )
                }
            }
        }
    }
    if (viewModel.confirmDialogVisible.value) {
        AlertDialog(
            onDismissRequest = { viewModel.clearSelection() },
            text = { Text(viewModel.selectedItem?.title.orEmpty()) },
            confirmButton = { TextButton(onClick = { viewModel.confirmSendCoupon() }) { Text(stringResource(R.string.crm_vip_coupon_send)) } },
            dismissButton = { TextButton(onClick = { viewModel.clearSelection() }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    if (viewModel.sending.value) LoadingIndicator(Modifier.fillMaxSize().background(AppColors.overlay()))
    if (viewModel.message.value.isNotBlank()) MessageToast(viewModel.message.value) { viewModel.message.value = "" }
}
