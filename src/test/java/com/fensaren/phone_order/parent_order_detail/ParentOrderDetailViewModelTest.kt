/*
 * Loads a freshly placed order in ParentOrderDetailViewModel, checks its id, status and item
 * count, then cancels it through the view model. Every repository is built directly over
 * HttpClients.retrofit. The final status is read from OrderRepository rather than from the view
 * model, so the check is on the server's state.
 */
package com.fensaren.phone_order.parent_order_detail

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.user.api.UserPermissionApi
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The order detail screen's view model against the backend stand-in: a placed order loads with its
 * round, and cancelling it from the detail closes it at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ParentOrderDetailViewModelTest {
    @Test
    fun placedOrderLoadsAndIsCancelled() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ShopSession.login(app)
        // placeOrder(2) gives one round whose dish quantities add up to 2, as the assertion below
        // checks.
        val orderId = ShopSession.placeOrder(2)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
            HttpClients.retrofit.create(ApiService::class.java))
        val db = AppDatabase.getInstance(app)
        val vm = ParentOrderDetailViewModel(
            orders,
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)),
            PrinterRepository(db.printerDao(), HttpClients.retrofit.create(ApiService::class.java), db.orderDao()),
            ShopSession.changeScheduleRepository(),
            OnlinePayRepository(HttpClients.retrofit.create(ApiService::class.java)),
            CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        )

        vm.initPage(orderId)
        // Until Completed, orderDetail may still be null, and the !! below would throw.
        SignedIn.await { vm.pageLoadState.value == LoadState.Completed }
        val detail = vm.orderDetail.value!!
        assertEquals(orderId, detail.id)
        assertEquals("UNPAID", detail.status)
        // single() fails if the order has more than one round. Missing quantities count as 0.
        assertEquals(2, detail.sub_order_list!!.single().dishes_item_info!!.items!!.sumOf { it.quantity ?: 0 })

        // The cancel is given an empty first argument and a free-text note.
        vm.orderCancel("", "guest left")
        // Any event ends the wait. The next assertion then pins it to the cancel success, so a
        // failure shows as a mismatch rather than a timeout.
        SignedIn.await { vm.orderEvents.value != null }
        assertEquals("order_cancel_success", vm.orderEvents.value!!.event)
        // The order is fetched again for shop ShopSession.shopId so the cancelled status is
        // confirmed by the server, not by view model state.
        assertEquals("CANCELLED", runBlocking { orders.getParentOrderDetail(orderId, ShopSession.shopId).getOrThrow().status })
    }
}
