package com.fensaren.phone_checkout.split_order

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api3.ShopApi
import api2.BarTabApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.user.api.UserPermissionApi
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The split page of an order of two burgers: taking one of the two makes a split of one burger at
 * half the line's total.
 */
@RunWith(RobolectricTestRunner::class)
class SplitOrderTest {
    @Test
    fun oneOfTwoBurgersMakesTheSplit() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), HttpClients.retrofit.create(ApiService::class.java))
        val orderId = runBlocking {
            // The quantity of 2 set here is what dishMap's totalQuantity must report after the
            // load.
            orders.orderCreate("shop-1", listOf(OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 2, "item-1")), "take_away").getOrThrow().order_id!!
        }
        val vm = SplitOrderViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)), orders)
        vm.loadOrder(orderId)
        // The wait ends on any settled state, so a failed load is reported by the assert below.
        SignedIn.await { vm.loadState.value != LoadState.Loading && vm.loadState.value != LoadState.NoLoading }
        assertEquals(LoadState.Completed, vm.loadState.value)
        val dish = vm.dishMap.values.single()
        assertEquals(2, dish.totalQuantity)
        // The subtotal covers both units, and its integer half is the expected price of the one
        // unit kept.
        val lineTotal = dish.subtotal.value
        vm.toggleDish(dish)
        // The split line ends with quantity 1 after this -1, so toggleDish has selected both
        // units.
        vm.changeQuantity(dish, -1)
        assertEquals(lineTotal / 2, vm.selectedTotal())
        // single() demands exactly one split line, for the one dish.
        val split = vm.buildResult().split_dishes.single()
        assertEquals(1, split.quantity)
    }
}
