/*
 * Decides what a checkout tap does: a toast when fare v2 is off, order history or checkout when
 * allowed, a permission dialog when the permission is missing, and otherwise the loading flag.
 */
package com.fensaren.phone_table.table_detail.ui.view

import android.app.Activity
import app.checkout.nav.CheckoutNavigator
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import navigation.OrderNavigator
import app.format.ResourceStrings

class CheckoutClick(
    private val viewModel: TableDetailViewModel,
    private val detail: PhoneTableDetailModel?,
    private val activity: Activity,
) : () -> Unit {

    override fun invoke() {
        if (viewModel.fareV2Enabled.not()) {
            ToastUtils.showLong(ResourceStrings.getString(R.string.common_fee_v1_not_support))
        } else if (detail?.new_sub_orders?.isEmpty() == true) {
            // Checkout is only allowed with the "check_out" permission and no pending sub orders
            if (viewModel.userState?.permissions?.contains("check_out") == true) {
                if (viewModel.hasHisDishes) {
                    // Uses the id from tableDetailState rather than detail, and falls back to an
                    // empty string when either is null.
                    val id = viewModel.tableDetailState.value?.id.orEmpty()
                    OrderNavigator.navigateToOrderHistory(id)
                } else {
                    CheckoutNavigator.navigateToCheckout(activity, detail?.id.orEmpty())
                }
            } else {
                viewModel.permissionDeniedDialogVisible = true
            }
        } else {
            // Reached when detail is null, new_sub_orders is null or the list is non-empty, since
            // each makes the == true check false; only loadingVisibleState is set.
            viewModel.loadingVisibleState.value = true
        }
    }
}
