/*
 * Opens the coupon send list for one shop and CRM user. Both route parameters go to the view model
 * before the Compose page is set as content.
 */
package com.fensaren.phone_order.crm_coupon.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_order.crm_coupon.ui.page.CrmVipCouponSendListPage
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel

@Route(path = "/phone_order/crm_vip_coupon_send_list")
class CrmVipCouponSendListActivity(
    @JvmField
    @Autowired(name = "shop_id")
    var shopId: String? = "",

    @JvmField
    @Autowired(name = "crm_user_id")
    var crmUserId: String? = "",
) : Hilt_CrmVipCouponSendListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel: CrmVipCouponSendListViewModel by viewModels()
        // Null IDs become empty strings here. initPage runs on every onCreate, including after the
        // activity is recreated, when viewModels() returns the instance it kept.
        viewModel.initPage(
            shopId ?: "",
            crmUserId ?: "",
        )
        setContent {
            CrmVipCouponSendListPage()
        }
    }
}
