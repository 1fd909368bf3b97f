/*
 * Hosts the redeem page for one user coupon and one CRM user. It gives the view model both route
 * parameters and styles the status bar.
 */
package com.fensaren.phone_order.crm_coupon.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.ui.graphics.toArgb
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.fensaren.phone_order.crm_coupon.ui.page.CrmVipRedeemPage
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import theme.AppColors

@Route(path = "/phone_order/crm_vip_redeem")
class CrmVipRedeemActivity(
    @JvmField
    @Autowired(name = "user_coupon_id")
    var userCouponId: String? = "",

    @JvmField
    @Autowired(name = "crm_user_id")
    var crmUserId: String? = "",
) : Hilt_CrmVipRedeemActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel: CrmVipRedeemViewModel by viewModels()
        // Unlike the send-list activity, this passes nulls through unchanged, so initPage takes
        // nullable IDs.
        viewModel.initPage(userCouponId, crmUserId)

        setContent {
            CrmVipRedeemPage()
        }
    }

    override fun setStatusBarStyle() {
        // Turning light mode off draws the status bar icons light. They pair with the theme's
        // status bar colour, which the next line converts to an ARGB int.
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setStatusBarColor(this, AppColors.getStatusBarColor().toArgb())
    }
}
