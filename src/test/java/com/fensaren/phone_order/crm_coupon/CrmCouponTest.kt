/*
 * Walks one coupon from sending to redemption through CrmVipCouponSendListViewModel and
 * CrmVipRedeemViewModel, both built on one CRMRepository over the shared retrofit CrmApi. Between
 * the two steps, the same CrmApi is called directly to fetch the member's available coupon.
 * waitFor drains the Robolectric main looper between polls and gives up after 15 seconds.
 */
package com.fensaren.phone_order.crm_coupon

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.crm.api.CrmApi
import app.user.api.UserPermissionApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CouponSendListItemModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A coupon is sent to a member from the send list, then redeemed at the shop from the member's
 * coupons; a second redemption of the same coupon is refused with its message.
 */
@RunWith(RobolectricTestRunner::class)
class CrmCouponTest {
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun sentCouponIsRedeemedOnce() = runBlocking {
        BackendStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        val userInfo = SignedIn.login(app)
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        val crmApi = HttpClients.retrofit.create(CrmApi::class.java)
        val crm = CRMRepository(crmApi)

        val send = CrmVipCouponSendListViewModel(users, crm)
        send.initPage("shop-1", "crm-7")
        // Selecting and sending wait until initPage has loaded the user for member crm-7.
        waitFor { send.user != null }
        // The selected item is built with only its id, cpn-1.
        send.selectItem(CouponSendListItemModel(id = "cpn-1"))
        send.confirmSendCoupon()
        waitFor { send.message.value.isNotBlank() }
        assertEquals("Done", send.message.value)

        // single() requires exactly one available coupon for the member, so this also shows that
        // the send produced one.
        val coupon = crmApi.queryCoupons(mapOf("user_id" to "crm-7", "shop_id" to "shop-1", "status" to "available")).data!!.items!!.single()
        assertEquals("5.00 off", coupon.coupon_info!!.title)
        // Each pass uses a new redeem view model, so the refusal in the second pass comes from the
        // coupon's state, not from state left in a view model.
        repeat(2) {
            val redeem = CrmVipRedeemViewModel(users, crm)
            redeem.initPage(coupon.id, "crm-7")
            // Either the confirm dialog or a toast ends the load, so a refused coupon does not
            // time out here.
            waitFor { redeem.showCouponDialog.value || redeem.toastMessage.value.isNotBlank() }
            redeem.onConfirm()
            waitFor { redeem.toastMessage.value.isNotBlank() }
            // The first pass succeeds; the second meets the coupon that was already used.
            assertEquals(if (it == 0) "Done" else "This coupon can't be used now", redeem.toastMessage.value)
        }
    }
}
