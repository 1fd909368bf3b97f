/*
 * Checks that the online-pay pre-checkout prices an order from its stored total, that its record
 * id opens an online payment, and that an unknown order id fails. Setup starts the backend, logs
 * in and builds both repositories on one shared ApiService, so the order placed by one repository
 * is visible to the other.
 */
package com.fensaren.data.online_pay

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.data.api.OrderApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An order placed through OrderRepository is priced again by the online-pay pre-checkout: the payable is
 * the stored order's total (two burgers at 12.00 plus 8% tax), an online payment can be opened on that
 * pre-checkout, and a pre-checkout of an unknown order fails.
 */
@RunWith(RobolectricTestRunner::class)
class OnlinePreCheckoutTest {
    private lateinit var orders: OrderRepository
    private lateinit var onlinePay: OnlinePayRepository

    @Before
    fun setUp() = runBlocking {
        // The backend must be up before login and any repository call.
        BackendStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        // Logs in so the requests below run as a signed-in user.
        val userInfo = SignedIn.login(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        onlinePay = OnlinePayRepository(api)
    }

    @Test
    fun preCheckoutChargesTheStoredOrderTotal() = runBlocking {
        val dish = OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 2, "item-1")
        // Two of dish-1 make the order priced below.
        val orderId = orders.orderCreate("shop-1", listOf(dish), "take_away").getOrThrow().order_id!!
        val pre = onlinePay.preCheckout(mapOf("order_id" to orderId, "shop_id" to "shop-1")).getOrThrow()
        // 2 x 1200 is 2400, and 8% tax adds 192, making 2592.
        assertEquals(2592L, pre.amount)
        assertTrue(pre.preCheckoutRecordId.isNotBlank())
        // The pre-checkout record id links the online payment to this priced order.
        val pay = onlinePay.createOnlinePay(mapOf("pre_checkout_record_id" to pre.preCheckoutRecordId, "method_id" to "online"), "test")
        // A code of 0 marks a successful response.
        assertEquals(0, pay.code)
        assertTrue(pay.data!!.paymentId!!.isNotBlank())
        // An unknown order id comes back as a failed Result rather than a thrown exception.
        assertTrue(onlinePay.preCheckout(mapOf("order_id" to "ord-none", "shop_id" to "shop-1")).isFailure)
    }
}
