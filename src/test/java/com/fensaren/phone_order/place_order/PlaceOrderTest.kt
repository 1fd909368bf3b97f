/*
 * Drives PlaceOrderViewModel for table t-5 and adds Lemonade twice from search results, checking
 * that this makes one cart line of quantity 2. It then hands the cart to ConfirmOrderViewModel in
 * the form toShoppingCarDishes makes and submits it after pricing. The placed order is read back
 * through TableRepository, checking that it sits at t-5 with a single Lemonade line of 2.
 */
package com.fensaren.phone_order.place_order

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.user.api.UserPermissionApi
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.net.HttpClients
import dish.DishMenuApi
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import order.cart.toShoppingCarDishes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tableapi.TableApi

/**
 * Ordering at table t-5 through PlaceOrderViewModel: Lemonade found by search and added twice makes one
 * cart line of 2, which the confirmation (handed the cart as PlaceOrderPage hands it) places at the table.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceOrderTest {
    @Test
    fun dishAddedTwiceIsOrderedAtTheTable() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        val tables = TableRepository(HttpClients.retrofit.create(TableApi::class.java))
        val db = AppDatabase.getInstance(app)
        // The place-order view model needs the dish menu, tables, printers, shop, orders and cloud
        // printing, all over HttpClients.retrofit.
        val vm = PlaceOrderViewModel(DishesRepository(app, HttpClients.retrofit.create(DishMenuApi::class.java)), users, tables,
            PrinterRepository(db.printerDao(), api, db.orderDao()), shops, orders, CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)))

        // Table t-5 shown as A5, 3 diners, in-store ordering, and no values for the three trailing
        // arguments.
        vm.initData("t-5", "A5", 3, "in-store", null, null, null)
        SignedIn.await { vm.loadState.value == LoadState.Completed }
        // the menu scrolled to the first category's first dish keeps that category highlighted
        vm.updateCurrentCategory(1)
        assertEquals(vm.categoryList.value!!.first().id, vm.currentCategoryId.value)
        // searchResults is read right after this call, so the search is expected to fill it
        // without waiting.
        vm.searchDishes("Lemonade")
        val lemonade = vm.searchResults.first { it.name == "Lemonade" }
        vm.addDish(DishesOperate.Add, dish = lemonade)
        vm.addDish(DishesOperate.Add, dish = lemonade)
        // Adding the same dish twice raises one line's quantity instead of adding a second line.
        assertEquals(listOf(2), vm.selectedDishes.values.map { it.quantity.value })

        val confirm = ConfirmOrderViewModel(orders, users, shops)
        // An unset diner count is passed as 0.
        confirm.setupOrder(vm.selectedDishes.toShoppingCarDishes(), vm.tableId, vm.tableName, vm.peopleDiningNumber.value ?: 0,
            vm.orderBySeat.value, vm.orderType.value, null, vm.orderId)
        // The order is submitted only after the cart has been priced.
        SignedIn.await { confirm.calculateResult.value != null }
        confirm.submitOrder()
        SignedIn.await { confirm.orderEventFlow().value != null }
        val orderId = confirm.orderEventFlow().value!!.data!!.order_id!!

        // The order is read through the table detail, which confirms both the table binding and
        // the items.
        val placed = runBlocking { tables.getPhoneTableDetail(orderId, "shop-1").getOrThrow() }
        assertEquals("t-5", placed.table!!.table_id)
        val line = placed.his_sub_orders!!.single().dishes_item_info!!.items!!.single()
        assertEquals("Lemonade" to 2, line.spu_name to line.quantity)
    }
}
