/*
 * Pushes an order into BackendStandIn the way the delivery platform would, through platform, then
 * follows it through three view models that share one OrderRepository. OnlineOrderDetailViewModel
 * checks the price and items. HistoryOnlineOrderDetailViewModel urges, prints and cancels, after a
 * second platform post marks the order completed; the detail activity is also launched through
 * ARouter to check its finished-at text. HistoryOnlineOrderViewModel's paging flow is then
 * collected into a PagingDataPresenter on MainScope, so the list can be read as a snapshot. The
 * ARouter class-utils shadow and the instrumented package are set in @Config so that this routing
 * can run under Robolectric.
 */
package com.fensaren.phone_order.history_online_order_detail

import android.app.Application
import android.content.Intent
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
import com.fensaren.data.order.model.OnlineOrderListItemModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_manage.Screen
import com.fensaren.phone_order.R
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.BackendStandIn
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A platform order (a cheeseburger and two lemonades) opens in the live online order detail; from the
 * online order detail it is urged, its receipt printed once the platform has delivered it (the detail screen then
 * shows when it finished), then cancelled, and the online history lists it cancelled.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class OnlineOrderTest {
    /** What the delivery platform posts to the stand-in at [path]; returns the reply's data. */
    private fun platform(path: String, body: String) = BackendStandIn.post(path, body)

    /**
     * The order has two lines, one of sku-1 and two of sku-5; the order_id in the reply is the id
     * every later step uses.
     */
    private fun platformOrder() = platform("o2oms/delivery/c/v1/order/push", """{"platform":"ubereats","platform_order_id":"UE-77","customer_name":"Ann","dishes_items":[""" +
        """{"item_id":"p1","sku_id":"sku-1","quantity":1},{"item_id":"p2","sku_id":"sku-5","quantity":2}]}""").asJsonObject.get("order_id").asString

    @Test
    fun platformOrderIsUrgedThenCancelledAndShowsInTheOnlineHistory() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        val orderId = platformOrder()
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))

        val live = OnlineOrderDetailViewModel(orders)
        live.loadOrderDetail(orderId, "preparing")
        SignedIn.await { live.loadState.value == LoadState.Completed }
        val order = live.orderDetail!!
        // One cheeseburger at 1200 plus two lemonades at 350: 1200 + 700 = 1900.
        assertEquals(1200L + 2 * 350L, order.fare.totalPrice)
        // Quantities come back as strings, so they are compared as "1" and "2".
        assertEquals(listOf("Cheeseburger" to "1", "Lemonade" to "2"), order.dishes_item_info!!.items!!.map { it.name to it.quantity })

        // The printer repository is built on the printer and order DAOs of the app database.
        val db = AppDatabase.getInstance(app)
        val detail = HistoryOnlineOrderDetailViewModel(orders, shops, users, CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)),
            PrinterRepository(db.printerDao(), api, db.orderDao()), OnlinePayRepository(api))
        detail.initPage(orderId)
        SignedIn.await { detail.pageLoadState.value == LoadState.Completed }
        detail.urge()
        // The urge counts as done once the detail state shows is_urge true.
        SignedIn.await { detail.orderDetailState.value?.is_urge == true }
        // the platform delivers it: a delivered order is the one the detail offers to cancel; its receipt prints first
        platform("o2oms/delivery/c/v1/order/status", """{"order_id":"$orderId","status":"completed"}""")
        // The detail is reloaded so its state picks up the status the platform just set.
        detail.initPage(orderId)
        SignedIn.await { detail.orderDetailState.value?.status == "completed" }
        // its detail screen shows when it finished
        ARouterApp.use(app)
        // The order id goes in the order_id extra, the same id the view models use.
        val screen = Robolectric.buildActivity(HistoryOnlineOrderDetailActivity::class.java, Intent().putExtra("order_id", orderId)).setup().get()
        SignedIn.await { app.getString(R.string.order_finished_at) in Screen.texts(screen) }
        detail.printReceipt("order")
        SignedIn.await { detail.printSuccessState.value }
        detail.orderCancel()
        // The wait ends on either the cancel flag or any event, so a failed cancel also ends it;
        // the load state is checked after.
        SignedIn.await { detail.cancelDoneState.value || detail.eventFlow.value != null }
        assertEquals(LoadState.Completed, detail.actionLoadState.value)

        val history = HistoryOnlineOrderViewModel(orders, shops, users)
        history.initPage()
        SignedIn.await { history.loadState.value == LoadState.Completed }
        // A presenter whose event handling does nothing is enough to collect pages and read
        // snapshot().
        val list = object : PagingDataPresenter<OnlineOrderListItemModel>(Dispatchers.Main) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<OnlineOrderListItemModel>) {}
        }
        val scope = MainScope()
        // collectLatest hands each new PagingData to the presenter and drops the one before it.
        scope.launch { history.pagingFlow!!.collectLatest { list.collectFrom(it) } }
        SignedIn.await { list.snapshot().items.any { it.order_id == orderId } }
        // amount_display is the 1900 total from above, shown with two decimals.
        assertEquals("cancelled" to "19.00", list.snapshot().items.first { it.order_id == orderId }.let { it.status to it.amount_display })
        // Cancelling the scope stops the collection, so it does not outlive the test.
        scope.cancel()
    }
}
