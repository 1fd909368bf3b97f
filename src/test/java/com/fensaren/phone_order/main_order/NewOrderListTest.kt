/*
 * Creates a guest round on table t-3 through BackendStandIn.guestOrder, which returns its order
 * and sub-order ids, then reads NewOrderViewModel's paging flow through a PagingDataPresenter
 * collected on MainScope. SubOrderDetailViewModel, built on the same repositories, loads the
 * round, confirms it and prints it. The list is then refreshed through both the view model and the
 * presenter until the round is gone. At the end, the whole order is cancelled so table t-3 is free
 * again.
 */
package com.fensaren.phone_order.main_order

import android.app.Application
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.user.api.UserPermissionApi
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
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
import org.robolectric.RobolectricTestRunner

/**
 * A guest orders two lemonades at table B1 by its QR code: the round shows in the new orders list as
 * unconfirmed; opened in the sub-order detail, confirmed and printed on the shop's cloud printer there, it leaves
 * the list on its refresh.
 */
@RunWith(RobolectricTestRunner::class)
class NewOrderListTest {
    @Test
    fun guestRoundIsConfirmedFromItsDetailAndLeavesTheNewOrders() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        // The parent order id is used only for the final cancel; the sub-order id is what the list
        // and the detail look up.
        val (orderId, subOrderId) = BackendStandIn.guestOrder("t-3")
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))

        val vm = NewOrderViewModel(orders, users)
        vm.initPage()
        // pagingData is read only after loadState is Completed, since it is dereferenced with !!.
        SignedIn.await { vm.loadState.value == LoadState.Completed }
        val list = object : PagingDataPresenter<OrderItemModel>(Dispatchers.Main) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<OrderItemModel>) {}
        }
        val scope = MainScope()
        scope.launch { vm.pagingData!!.collectLatest { list.collectFrom(it) } }
        SignedIn.await { list.snapshot().items.any { it.sub_order_id == subOrderId } }
        val item = list.snapshot().items.first { it.sub_order_id == subOrderId }
        // Table t-3 appears in the list under its name, B1.
        assertEquals("UNCONFIRMED" to "B1", item.status to item.table_num)

        val db = AppDatabase.getInstance(app)
        val detail = SubOrderDetailViewModel(orders, shops, users, CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)),
            PrinterRepository(db.printerDao(), api, db.orderDao()), OnlinePayRepository(api))
        // The detail is loaded by sub-order id, not by the parent order id.
        detail.initPage(subOrderId, "UNPAID")
        SignedIn.await { detail.pageLoadState.value == LoadState.Completed }
        val round = detail.subOrderDetailState.value!!
        // the sub-order card shows each dish with its line total
        assertEquals(Triple("Lemonade", 2, 700L), round.dishes_item_info!!.items!!.single().let { Triple(it.spu_name, it.quantity, it.fare?.receivable_total) })
        // The round's receivable is 56 above its single 700 line: 700 + 56 = 756.
        assertEquals(700L + 56L, round.fare!!.receivable_total)
        detail.confirmOrder()
        // Any event ends the wait; the assertion then checks that it is the confirm success.
        SignedIn.await { detail.eventFlow.value != null }
        assertEquals("order_confirm_success", detail.eventFlow.value!!.event)
        detail.printSubOrder()
        SignedIn.await { detail.printSuccessState.value }

        // refreshOrderList signals the view model's refresh, and list.refresh reloads the
        // presenter's pages; the wait ends once the confirmed round no longer appears.
        vm.refreshOrderList()
        list.refresh()
        SignedIn.await { list.snapshot().items.none { it.sub_order_id == subOrderId } }
        // Collection is stopped before the cleanup cancel.
        scope.cancel()
        runBlocking { orders.orderCancel("shop-1", orderId, "other", "guest left") } // the table is free again for other tests
    }
}
