/*
 * Places a take-away order for shop-1 directly through OrderRepository, then reads
 * UnpaidOrderViewModel's paging flow by collecting it into a PagingDataPresenter on MainScope.
 * After the order is cancelled, refreshOrderList sets the refresh event and list.refresh reloads
 * the pages; the wait runs until the order is gone. waitFor drains the Robolectric main looper
 * between polls, sleeping 20 ms each time, with a 20-second limit.
 */
package com.fensaren.phone_order.main_order

import android.app.Application
import android.os.Looper
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.user.api.UserPermissionApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The unpaid orders list, through UnpaidOrderViewModel against the backend stand-in: an order placed at
 * the stand-in shows in it; once the order is cancelled, the refresh the view model asks for drops it.
 */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    @Test
    fun placedOrderShowsInTheUnpaidListUntilCancelled() {
        BackendStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
            HttpClients.retrofit.create(ApiService::class.java))
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        // The order is created after sign-in, and the block's value is the new order's id.
        val orderId = runBlocking {
            val userInfo = SignedIn.login(app)
            // Two of dish-1 at sku-1, with both lists empty.
            val dish = OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 2, "item-1")
            orders.orderCreate("shop-1", listOf(dish), "take_away").getOrThrow().order_id!!
        }

        val vm = UnpaidOrderViewModel(orders, ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java),
            HttpClients.retrofit.create(PaymentDeviceApi::class.java)), users)
        vm.initPage()
        // pagingData stays null until initPage has set it, so it is awaited before the !! below.
        waitFor { vm.pagingData != null }
        val list = object : PagingDataPresenter<OrderItemModel>(Dispatchers.Main) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<OrderItemModel>) {}
        }
        val scope = MainScope()
        scope.launch { vm.pagingData!!.collectLatest { list.collectFrom(it) } }
        waitFor { list.snapshot().items.any { it.order_id == orderId } }
        val item = list.snapshot().items.first { it.order_id == orderId }
        assertEquals("UNPAID", item.status)
        // Nothing has been paid, so the unpaid amount equals the total.
        assertEquals(item.total_price, item.unpaid_amount)
        // Every loaded item, not only the new one, must be unpaid.
        assertTrue(list.snapshot().items.all { it.status == "UNPAID" })

        runBlocking { orders.orderCancel("shop-1", orderId, "other", "test").getOrThrow() }
        vm.refreshOrderList()
        // The view model signals the refresh as an event; the presenter's refresh below does the
        // reload.
        assertEquals("refresh_order_list", vm.eventFlow.value?.event)
        list.refresh()
        waitFor { list.snapshot().items.none { it.order_id == orderId } }
        // Stops the collection started on MainScope.
        scope.cancel()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
