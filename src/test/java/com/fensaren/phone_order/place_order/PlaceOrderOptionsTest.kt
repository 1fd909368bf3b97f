/*
 * Runs two Compose UI tests under Robolectric, with ARouter's class utilities shadowed so its
 * routing works in the JVM. Navigation is followed by taking the next started intent from the
 * application's shadow and launching it with ActivityScenario. The first test opens table B3's
 * order page through OrderNavigator and picks options by tapping. It then hands the cart to a
 * hand-built ConfirmOrderViewModel, as the page would, and checks the price the server records.
 * The second test switches to the seat-ordering shop and picks table A1 with 3 diners. It adds
 * Lemonade at seats 1 and 2 and confirms through ConfirmOrderActivity, then reads the placed order
 * back through the table's order ids.
 */
package com.fensaren.phone_order.place_order

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import com.fensaren.phone_manage.manage.activity.SelectShopActivity
import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivity
import com.fensaren.phone_table.table.activity.TableListActivity
import com.fensaren.data.table.repository.TableRepository
import instore.InStoreNavigator
import tableapi.TableApi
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
 * A seat order, placed by taps from the tables of the shop that orders by seat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class PlaceOrderOptionsTest {
    /**
     * An empty rule is used because the activities are launched by ActivityScenario or
     * Robolectric, not by the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun sizeAndOptionAreOrderedAtTheirPrice() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        // The router is set up for the app before any navigator opens a page.
        ARouterApp.use(app)
        // t-5 is the table id and B3 its shown name. The page this starts is read back from the
        // shadow app below.
        OrderNavigator.open("t-5", "B3")
        ActivityScenario.launch<PlaceOrderActivity>(shadowOf(app).nextStartedActivity).use { scenario ->
            val option = app.getString(R.string.place_order_specification)
            // The menu loads asynchronously, so the test waits up to 15 seconds for an options
            // label to show.
            compose.waitUntil(15_000) { compose.onAllNodesWithText(option).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(option)[0].performClick()
            compose.onNodeWithText("Double").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText("Bacon").performSemanticsAction(SemanticsActions.OnClick)
            // A substring match is used because the label carries more than the option name.
            compose.onNodeWithText("Well done", substring = true).performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            scenario.onActivity { page ->
                val vm = page.viewModel
                // Prices are in cents, and one cart line holds all the choices: 1500 + 150 + 75 =
                // 1725.
                assertEquals(listOf(1725L), vm.selectedDishes.values.map { it.price.value })
                val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
                    HttpClients.retrofit.create(ApiService::class.java))
                val confirm = ConfirmOrderViewModel(orders, UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
                    ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
                // The confirmation gets the cart in the form toShoppingCarDishes makes, with 0
                // diners, and the page's seating mode, order type and order id.
                confirm.setupOrder(vm.selectedDishes.toShoppingCarDishes(), vm.tableId, vm.tableName, 0, vm.orderBySeat.value, vm.orderType.value, null, vm.orderId)
                confirm.submitOrder()
                SignedIn.await { confirm.orderEventFlow().value != null }
                // shop-1 is the shop that table t-5 belongs to.
                val placed = runBlocking { orders.getParentOrderDetail(confirm.orderEventFlow().value!!.data!!.order_id!!, "shop-1").getOrThrow() }
                // 1725 × 0.08 = 138, and 1725 + 138 = 1863.
                assertEquals(1863L, placed.fare!!.receivable_total) // 17.25 and 8 % tax
            }
        }
    }

    /** In the second shop, which orders by seat, a free table asks for its diners and its order takes each dish at the seat chosen for it. */
    @Test
    fun seatOrderFromTheTablesOfTheShopThatOrdersBySeat() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        ActivityScenario.launch(SelectShopActivity::class.java).use { scenario ->
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Demo Bistro Uptown").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Demo Bistro Uptown").performClick()
            // Choosing a shop finishes the page. isFinishing is read on the activity's thread
            // through onActivity.
            SignedIn.await { var done = false; scenario.onActivity { done = it.isFinishing }; done }
        }
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        runBlocking { shops.updateShopOperateSettingCache("shop-2") } // as the main screen reloads on the switch
        // The table list is opened through InStoreNavigator and launched from the intent this
        // starts.
        InStoreNavigator.open()
        ActivityScenario.launch<TableListActivity>(shadowOf(app).nextStartedActivity).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("A1").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("A1").performClick()
            // In the diner dialog, 3 is tapped and then confirm. When a text appears more than
            // once, the last node is tapped.
            listOf("3", "confirm").forEach { compose.onAllNodesWithText(it).onLast().performSemanticsAction(SemanticsActions.OnClick) }
        }
        val seat = app.getString(R.string.seat_order_seat)
        lateinit var confirm: Intent
        val atTable = shadowOf(app).nextStartedActivity
        // The -1 default makes a missing diner count fail the comparison instead of passing
        // silently.
        assertEquals(listOf(PlaceOrderActivity::class.java.name, "t-1", 3),
            listOf(atTable.component?.className, atTable.getStringExtra("table_id"), atTable.getIntExtra("people_dining_number", -1)))
        ActivityScenario.launch<PlaceOrderActivity>(atTable).use { scenario ->
            compose.waitUntil(15_000) { compose.onAllNodesWithText("$seat 2 (0)").fetchSemanticsNodes().isNotEmpty() }
            // Three diners give seats numbered 1 to 3.
            scenario.onActivity { assertEquals(listOf(1, 2, 3), it.viewModel.chooseSeatItems.map { item -> item.seatNumber }) }
            compose.onNode(hasSetTextAction()).performTextInput("Lemonade")
            // The matcher leaves out the search field itself, which also shows the typed
            // "Lemonade".
            val lemonade = hasText("Lemonade") and !hasSetTextAction()
            compose.waitUntil(10_000) { compose.onAllNodes(lemonade).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(lemonade).performClick() // at seat 1, chosen at the start
            // Selecting seat 2 before the second tap puts that Lemonade at seat 2.
            compose.onNodeWithText("$seat 2 (0)").performClick()
            compose.onNode(lemonade).performClick()
            compose.onNodeWithText(app.getString(R.string.order_confirm)).performClick()
            // The confirm page is started for a result. Its intent is captured here so it can be
            // launched outside this scenario.
            scenario.onActivity { confirm = shadowOf(it).nextStartedActivityForResult.intent }
        }
        ActivityScenario.launch<ConfirmOrderActivity>(confirm).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.common_confirm)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            val tables = TableRepository(HttpClients.retrofit.create(TableApi::class.java))
            // Each call reads the table's order ids again, so the wait sees the order once it has
            // been placed.
            val orderIds = { runBlocking { tables.getTableList("shop-2", listOf("t-1")).getOrThrow().items!!.single().order_ids.orEmpty() } }
            SignedIn.await { orderIds().isNotEmpty() }
            val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
                HttpClients.retrofit.create(ApiService::class.java))
            val placed = runBlocking { orders.getParentOrderDetail(orderIds().single(), "shop-2").getOrThrow() }
            assertEquals(3, placed.quantity?.number_of_diners)
            // Seat numbers are strings and are sorted, since the order of rounds and items is not
            // fixed.
            assertEquals(listOf("1", "2"), placed.sub_order_list!!.flatMap { it.dishes_item_info?.items.orEmpty() }.mapNotNull { it.seat_number }.sorted())
        }
    }
}
