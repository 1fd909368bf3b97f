package com.fensaren.phone_order.place_order

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.user.api.UserPermissionApi
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import navigation.OrderNavigator
import order.cart.toShoppingCarDishes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Table B3's place-order screen: the Cheeseburger's options sheet takes the Double size (15.00), Bacon (1.50) and the
 * needed option Well done (0.75) by taps; the cart line, confirmed as the page hands it over, is ordered at 17.25 (18.63 with tax).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class PlaceOrderOptionsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun sizeAndOptionAreOrderedAtTheirPrice() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        OrderNavigator.open("t-5", "B3")
        ActivityScenario.launch<PlaceOrderActivity>(shadowOf(app).nextStartedActivity).use { scenario ->
            val option = app.getString(R.string.place_order_specification)
            compose.waitUntil(15_000) { compose.onAllNodesWithText(option).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(option)[0].performClick()
            compose.onNodeWithText("Double").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText("Bacon").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText("Well done", substring = true).performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            scenario.onActivity { page ->
                val vm = page.viewModel
                assertEquals(listOf(1725L), vm.selectedDishes.values.map { it.price.value })
                val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
                    HttpClients.retrofit.create(ApiService::class.java))
                val confirm = ConfirmOrderViewModel(orders, UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
                    ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
                confirm.setupOrder(vm.selectedDishes.toShoppingCarDishes(), vm.tableId, vm.tableName, 0, vm.orderBySeat.value, vm.orderType.value, null, vm.orderId)
                confirm.submitOrder()
                SignedIn.await { confirm.orderEventFlow().value != null }
                val placed = runBlocking { orders.getParentOrderDetail(confirm.orderEventFlow().value!!.data!!.order_id!!, "shop-1").getOrThrow() }
                assertEquals(1863L, placed.fare!!.receivable_total) // 17.25 and 8 % tax
            }
        }
    }
}
