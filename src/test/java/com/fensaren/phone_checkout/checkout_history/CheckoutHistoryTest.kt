package com.fensaren.phone_checkout.checkout_history

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.shiftsettlement.api.ShiftSettlementApi
import app.user.api.UserPermissionApi
import checkout.split.toSplitDishes
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An order paid in cash at the stand-in shows its payment on the checkout history page: one record,
 * the amount taken (12.96 of 20.00) and the cash channel.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutHistoryTest {
    @Test
    fun paidOrderListsItsCheckout() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        val checkout = CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        val orderId = runBlocking {
            // The shift is opened with zero starting cash before any order exists, and its reply
            // is not checked.
            HttpClients.retrofit.create(ShiftSettlementApi::class.java).startShift(mapOf("shop_id" to "shop-1", "start_cash" to 0L))
            val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), HttpClients.retrofit.create(ApiService::class.java))
            // Creates one unit of one dish as take_away; order_id!! throws if the reply carries no
            // id.
            val id = orders.orderCreate("shop-1", listOf(OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 1, "item-1")), "take_away").getOrThrow().order_id!!
            // toSplitDishes turns the order detail into split lines, and single() demands exactly
            // one, whose id ties the checkout's dish entry to the order line.
            val line = orders.getParentOrderDetail(id, "shop-1").getOrThrow().toSplitDishes().single().id
            // 2000 is handed over in cash against a fare total of 1296, leaving 704 over, and
            // changeMethod names cash; getOrThrow makes a failed checkout fail here rather than at
            // the history check.
            checkout.orderSplitCheckout(dishesItemList = listOf(CheckoutSplitDishesModel("so-1", line, 1, "Burger", 1200)), fare = CheckoutSplitFareModel(totalAmount = 1296),
                paymentInfoList = listOf(CheckoutSplitPaymentInfoModel(2000, "cash", "Cash", "cash")), orderId = id, shopId = "shop-1",
                changeMethod = "cash", checkoutMethod = "split_by_dishes").getOrThrow()
            id
        }
        val vm = CheckoutHistoryViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), checkout)
        vm.loadHistory(orderId)
        // The wait ends on any settled state, failures included, so the next assert reports a
        // failed load instead of waiting on it.
        SignedIn.await { vm.loadState.value != LoadState.Loading && vm.loadState.value != LoadState.NoLoading }
        assertEquals(LoadState.Completed, vm.loadState.value)
        val record = vm.historyList.single()
        // The record's amount is the fare total of 1296, not the 2000 handed over.
        assertEquals(1296L, record.amount)
        assertEquals("cash", record.pay_channel)
    }
}
