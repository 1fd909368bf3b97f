/*
 * Builds carts the way the place-order screen does, through the add extension, which keys entries
 * with buildCartKey, and hands them to ConfirmOrderViewModel through toShoppingCarDishes. setUp
 * starts BackendStandIn, signs in and loads the shop-1 menu once into menu, where add and the
 * tests look up dishes by name. confirm sets up a view model and waits for either a price
 * calculation or an error. submit then sends the order and waits for an order event or a finished,
 * failed submit. waitFor drains the Robolectric main looper while polling, so main-thread work the
 * view models post runs before each check.
 */
package com.fensaren.phone_order.confirm_order

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.user.api.UserPermissionApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import com.fensaren.phone_order.place_order.model.SelectedDishes
import com.fensaren.project_common.net.HttpClients
import dish.DishMenuApi
import harness.BackendStandIn
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import order.cart.buildCartKey
import order.cart.calculateDishPrice
import order.cart.generateOrderKey
import order.cart.getOptionExtras
import order.cart.toShoppingCarDishes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Dishes picked from the stand-in's menu with the cart rules PlaceOrderViewModel.addDish applies, then
 * confirmed and submitted through ConfirmOrderViewModel: the order is created on table A1 and a second
 * round is added to it; an out-of-stock dish is refused with its message and leaves the list.
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmOrderTest {
    private lateinit var app: Application
    private lateinit var orders: OrderRepository
    private lateinit var users: UserRepository
    private lateinit var shops: ShopRepository
    /**
     * Every dish of every category, flattened into one list; lookups by a name that is not in it
     * fail with NoSuchElementException from first.
     */
    private lateinit var menu: List<DishesModel>

    @Before
    fun setUp() = runBlocking {
        BackendStandIn.start()
        app = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        val userInfo = SignedIn.login(app)
        users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), HttpClients.retrofit.create(ApiService::class.java))
        // Categories whose dishes_list is null contribute no dishes.
        menu = DishesRepository(app, HttpClients.retrofit.create(DishMenuApi::class.java)).getNewAllDishes("shop-1", true)
            .getOrThrow().items.flatMap { it.dishes_list.orEmpty() }
    }

    /** What PlaceOrderViewModel.addDish does with one tap of Add. */
    private fun MutableMap<String, SelectedDishes>.add(name: String, sku: SkuModel? = null, options: Map<String, List<ExtraValue>>? = null) {
        val dish = menu.first { it.name == name }
        // All chosen option values across every group in one list, or null when no options were
        // passed; it feeds both the key and the price.
        val values = options?.values?.flatten()
        // Equal dish, sku and option values give an equal key, so repeated taps land on one line.
        val key = dish.buildCartKey(sku, values, null, null, null, null)
        // A repeated tap only raises the quantity and returns, so the price state keeps the unit
        // price set on the first tap.
        this[key]?.let { it.quantity.value += 1; return }
        // A new line starts at quantity 1, with the price calculateDishPrice gives for the sku and
        // option values.
        this[key] = SelectedDishes(dish.generateOrderKey(sku, options, null, null, null, null), dish, sku, options, null,
            mutableStateOf(dish.calculateDishPrice(sku, values, null)), mutableStateOf(1), null, null, null)
    }

    private fun confirm(cart: Map<String, SelectedDishes>, orderId: String? = null) = ConfirmOrderViewModel(orders, users, shops).apply {
        // The cart goes to table t-1, named A1; a null orderId creates a new order, and an id adds
        // a round to that order, as the first test shows.
        setupOrder(cart.toShoppingCarDishes(), "t-1", "A1", 2, false, "in-store", null, orderId)
        // Setup ends in either a calculation or an error, so waiting on both keeps a refused dish
        // from timing out here.
        waitFor { calculateResult.value != null || errorMessage.value != null }
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls for up to 15 seconds, then check throws IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs queued main-looper tasks, because the view models post their results there and
            // a paused Robolectric looper does not run them by itself.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun ConfirmOrderViewModel.submit(): EventModel<OrderCreateResultModel>? {
        submitOrder()
        // An error counts only once submitting is false, so an error left over from setup does not
        // end the wait while the submit is still running.
        waitFor { orderEventFlow().value != null || (!submitting.value && errorMessage.value != null) }
        // This is null when the submit failed, and callers then fail on their !!.
        return orderEventFlow().value
    }

    @Test
    fun orderIsPlacedThenASecondRoundIsAdded() = runBlocking {
        val burger = menu.first { it.name == "Cheeseburger" }
        val double = burger.sku_list!!.first { it.spec.name == "Double" }
        // Bacon from the first option group only, as a map from that group's id to the single
        // chosen value.
        val bacon = burger.getOptionExtras().first().let { mapOf(it.id to it.values!!.filter { v -> v.name == "Bacon" }) }
        val cart = mutableMapOf<String, SelectedDishes>()
        cart.add("Cheeseburger", double, bacon)
        // The same sku and options give the same key, so this makes one line of two burgers.
        cart.add("Cheeseburger", double, bacon)
        cart.add("Lemonade")

        val first = confirm(cart)
        // Two burgers at 1500 plus 150 for bacon, and one 350 lemonade: 2 × 1650 + 350 = 3650.
        assertEquals(2 * (1500L + 150L) + 350L, first.calculateResult.value!!.dishes_total)
        val created = first.submit()!!
        assertEquals("order_create_success", created.event)
        val orderId = created.data!!.order_id!!

        // Passing the first order's id makes this cart a new round on that order.
        val second = confirm(mutableMapOf<String, SelectedDishes>().apply { add("Grilled salmon") }, orderId)
        val added = second.submit()!!
        assertEquals(orderId, added.data!!.order_id)

        val held = orders.getParentOrderDetail(orderId, "shop-1").getOrThrow()
        assertEquals("t-1", held.table!!.table_id)
        // The order's sub-orders are the two rounds, in the order they were submitted.
        assertEquals(listOf(created.data!!.sub_order_id, added.data!!.sub_order_id), held.sub_order_list!!.map { it.id })
    }

    @Test
    fun outOfStockDishIsRefusedWithItsMessage() {
        val cart = mutableMapOf<String, SelectedDishes>().apply { add("Seasonal juice"); add("Lemonade") }
        val vm = ConfirmOrderViewModel(orders, users, shops)
        // Table t-2 keeps this order apart from the one on t-1.
        vm.setupOrder(cart.toShoppingCarDishes(), "t-2", "A2", 1, false, "in-store", null, null)
        waitFor { vm.errorMessage.value != null }
        assertEquals("Out of stock: Seasonal juice", vm.errorMessage.value)
        // The refused dish is dropped from the view model's cart, leaving only the lemonade.
        assertEquals(listOf("Lemonade"), vm.carDishes().map { it.dishes.name })
        // After the removal, a calculation still arrives for the remaining cart, and that cart is
        // then submitted.
        waitFor { vm.calculateResult.value != null }
        val created = vm.submit()!!
        assertEquals("order_create_success", created.event)
        // The successful submit clears the refusal message.
        assertNull(vm.errorMessage.value)
    }
}
