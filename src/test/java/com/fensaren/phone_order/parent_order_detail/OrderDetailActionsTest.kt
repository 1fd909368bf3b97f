/*
 * Takes one order through urging, cash payment and refund, checking at each step that the detail
 * view model and the in-store history list agree. ParentOrderDetailViewModel loads the order and
 * performs the urge and the refund. HistoryInStoreOrderViewModel's paging flow is collected into a
 * bare PagingDataPresenter so its snapshot can be read. Each asynchronous result is waited for
 * with SignedIn.await on a condition. Order matters: a shift is opened before the cash payment,
 * and the history list is refreshed only after the refund event has reached its eventFlow.
 */
package com.fensaren.phone_order.parent_order_detail

import android.app.Activity
import android.app.Application
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.order.state.OrderEventBus
import app.shiftsettlement.api.ShiftSettlementApi
import app.user.api.UserPermissionApi
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * From the order detail: an order is urged, then (paid) shows in the in-store history; refunded from
 * the detail, the history list, refreshed as its tab does, shows it refunded.
 */
@RunWith(RobolectricTestRunner::class)
class OrderDetailActionsTest {
    @Test
    fun urgedOrderIsPaidThenRefundedAndTheHistoryFollows() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ShopSession.login(app)
        // The 2 is the item quantity of the placed order. The returned id is what both the detail
        // and the history checks look for.
        val orderId = ShopSession.placeOrder(2)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        // One OrderRepository backs both the detail and the history view models, so both read the
        // same order.
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        // PrinterRepository takes the printer and order DAOs from this one Room database instance.
        val db = AppDatabase.getInstance(app)
        val detail = ParentOrderDetailViewModel(orders, shops, users, CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)),
            PrinterRepository(db.printerDao(), api, db.orderDao()), ShopSession.changeScheduleRepository(), OnlinePayRepository(api),
            CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))

        detail.initPage(orderId)
        // Completed is the signal that orderDetail has been set, which the !! on the next line
        // relies on.
        SignedIn.await { detail.pageLoadState.value == LoadState.Completed }
        val fare = detail.orderDetail.value!!.fare!!
        // A freshly placed order still owes everything, so the unpaid total equals the receivable
        // total.
        assertEquals(fare.receivable_total, fare.unpaid_total)
        detail.urge()
        // The urge is confirmed twice: by the reloaded flag and by the event name the view model
        // emits.
        SignedIn.await { detail.orderDetail.value?.flag?.is_urge == true }
        assertEquals("order_urge_success", detail.orderEvents.value!!.event)

        // A shift is opened with zero starting cash before the cash payment is taken. startShift
        // is a suspend call, so it is run under runBlocking.
        runBlocking { HttpClients.retrofit.create(ShiftSettlementApi::class.java).startShift(mapOf("shop_id" to ShopSession.shopId, "start_cash" to 0L)) }
        ShopSession.payCash(orderId)
        val history = HistoryInStoreOrderViewModel(orders, shops, users)
        history.initPage()
        SignedIn.await { history.loadState.value == LoadState.Completed }
        // The presenter ignores its events. It exists only to collect PagingData on Main and
        // expose snapshot().
        val list = object : PagingDataPresenter<OrderItemModel>(Dispatchers.Main) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<OrderItemModel>) {}
        }
        val scope = MainScope()
        // collectLatest hands each new PagingData generation to the presenter and drops the
        // previous collection.
        scope.launch { history.pagingData!!.collectLatest { list.collectFrom(it) } }
        SignedIn.await { list.snapshot().items.any { it.order_id == orderId } }
        assertEquals("PAID", list.snapshot().items.first { it.order_id == orderId }.status)

        // The detail still holds the unpaid order, so it is reloaded and awaited until its status
        // is PAID before the refund.
        detail.refreshParentOrderDetail()
        SignedIn.await { detail.orderDetail.value?.status == "PAID" }
        assertEquals(0L, detail.orderDetail.value!!.fare!!.unpaid_total)
        // The reason and the cash channel are set first, because orderRefund uses what has already
        // been selected.
        detail.setRefundReason("other", "wrong dish")
        detail.selectRefundMethod(detail.paymentChannels!!.first { it.enum == "cash" }, false)
        detail.orderRefund(Robolectric.buildActivity(Activity::class.java).get())
        SignedIn.await { detail.orderEvents.value?.event == "event_order_refund_success" }
        assertEquals("REFUNDED", detail.orderDetail.value!!.status)

        // The emit goes through the event bus the history view model listens to. The test then
        // waits for refresh_order_list and refreshes the list itself, as the tab does.
        scope.launch { OrderEventBus.emitRefresh() }
        SignedIn.await { history.eventFlow.value?.event == "refresh_order_list" }
        list.refresh()
        // firstOrNull keeps the wait from throwing while the refreshed pages have not yet brought
        // the order back.
        SignedIn.await { list.snapshot().items.firstOrNull { it.order_id == orderId }?.status == "REFUNDED" }
        // Cancelling the scope stops the collectLatest coroutine started above.
        scope.cancel()
    }
}
