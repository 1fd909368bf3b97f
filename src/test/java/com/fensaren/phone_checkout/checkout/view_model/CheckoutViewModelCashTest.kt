package com.fensaren.phone_checkout.checkout.view_model

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.data.api.OrderApi
import app.format.MoneyFormatter
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Two burgers (12.00, 8% tax on top) open in CheckoutViewModel at 25.92 (fee v1); paid with 30.00 in cash through its split payment, the change of 4.08 is shown and the order closes. */
@RunWith(RobolectricTestRunner::class)
class CheckoutViewModelCashTest {
    @Test
    fun payWholeOrderInCash() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
            HttpClients.retrofit.create(ApiService::class.java))
        val (orderId, vm) = ShopSession.openCheckout(2, orders)
        assertEquals(LoadState.Completed, vm.pageLoadState.value)
        val owed = vm.payableAmount.value
        assertEquals(2592L, owed)

        vm.amountInput.value = "0"
        listOf(".", "5").forEach(vm::appendInput)
        assertEquals("0.5", vm.amountInput.value) // a decimal point keeps the leading zero
        vm.amountInput.value = MoneyFormatter.formatAmount(3000L)
        vm.addSplitPayment("cash", "cash")
        assertEquals(408L, vm.getSplitAmountState().value) // the change
        vm.splitOrderCheckout(false)
        await { vm.getLoadState().value == LoadState.Completed }
        val detail = runBlocking { orders.getParentOrderDetail(orderId, ShopSession.shopId).getOrThrow() }
        assertEquals("PAID", detail.status)
    }
}
