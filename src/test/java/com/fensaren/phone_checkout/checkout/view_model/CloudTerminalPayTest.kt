package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.data.api.OrderApi
import app.format.MoneyFormatter
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * An order of two burgers (25.92) paid by card on the shop's one cloud terminal: phoneStartWanPay
 * pre-checks it out, lists the terminals at payment/v1/offline_pay/device/list, pays on the only one
 * through payment/v1/offline_pay, polls its result until the terminal has taken the card, and shows the payment
 * done; the stand-in shows the order paid.
 */
@RunWith(RobolectricTestRunner::class)
class CloudTerminalPayTest {
    @Test
    fun payOnTheOnlyTerminal() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
            HttpClients.retrofit.create(ApiService::class.java))
        val (orderId, vm) = ShopSession.openCheckout(2, orders)
        assertEquals(2592L, vm.payableAmount.value)

        vm.amountInput.value = MoneyFormatter.formatAmount(vm.payableAmount.value)
        vm.addSplitPayment("card", "card")
        vm.phoneStartWanPay(Robolectric.buildActivity(Activity::class.java).get(), "card", null, null)
        await { vm.isPayDialogShown.value }
        assertEquals(2592L to true, vm.paymentSuccessTips!!.let { it.amount to it.isClosed })
        assertEquals("PAID", runBlocking { orders.getParentOrderDetail(orderId, ShopSession.shopId).getOrNull()?.status })
    }
}
