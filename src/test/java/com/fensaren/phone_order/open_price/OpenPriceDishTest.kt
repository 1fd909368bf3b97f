/*
 * Runs the open-price path across three view models on shared repositories. PlaceOrderViewModel
 * finds the dish by search and adds it with a given price; ConfirmOrderViewModel prices and
 * submits the cart built from those selected dishes; OpenPriceDishConfirmViewModel then lists the
 * open-price dishes of the resulting order. Each step waits through SignedIn.await for the
 * previous view model's load or event before reading its state. Prices are in minor units, so 1250
 * is the 12.50 the dish is added at.
 */
package com.fensaren.phone_order.open_price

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
import com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.net.HttpClients
import dish.DishMenuApi
import harness.SignedIn
import order.cart.toShoppingCarDishes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tableapi.TableApi

/**
 * The open-price special added at a price of 12.50 is ordered at that price, and the order's
 * open-price dishes list it with it.
 */
@RunWith(RobolectricTestRunner::class)
class OpenPriceDishTest {
    @Test
    fun openPriceDishIsOrderedAtTheGivenPrice() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        val db = AppDatabase.getInstance(app)
        val vm = PlaceOrderViewModel(DishesRepository(app, HttpClients.retrofit.create(DishMenuApi::class.java)), users,
            TableRepository(HttpClients.retrofit.create(TableApi::class.java)), PrinterRepository(db.printerDao(), api, db.orderDao()), shops, orders,
            CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)))
        // There is no table and no existing order: empty strings, 0 and nulls, with the take-away
        // order type.
        vm.initData("", "", 0, "take-away", null, null, null)
        SignedIn.await { vm.loadState.value == LoadState.Completed }
        vm.searchDishes("Open-price")
        // The first search result flagged is_open_price is added at 1250 in place of a menu price.
        vm.addDish(DishesOperate.Add, openPrice = 1250L, dish = vm.searchResults.first { it.is_open_price })
        // The cart holds exactly one line, and its price state holds the entered 1250.
        assertEquals(listOf(1250L), vm.selectedDishes.values.map { it.price.value })

        val confirm = ConfirmOrderViewModel(orders, users, shops)
        // The table, order type and order id come from the place-order view model, so the confirm
        // step works on the same take-away order.
        confirm.setupOrder(vm.selectedDishes.toShoppingCarDishes(), vm.tableId, vm.tableName, 0, false, vm.orderType.value, null, vm.orderId)
        SignedIn.await { confirm.calculateResult.value != null }
        // A single dish at 1250 makes the dishes total 1250 as well.
        assertEquals(1250L, confirm.calculateResult.value!!.dishes_total)
        confirm.submitOrder()
        SignedIn.await { confirm.orderEventFlow().value != null }
        // The open-price list below is loaded for the new order's id taken from the submit event.
        val orderId = confirm.orderEventFlow().value!!.data!!.order_id!!

        val openPrices = OpenPriceDishConfirmViewModel(orders, users)
        openPrices.initPage(orderId)
        SignedIn.await { openPrices.loadState.value == LoadState.Completed }
        // Each entry is reduced to name, quantity and price, and the list must hold exactly the
        // one dish at the entered price.
        assertEquals(listOf(Triple("Open-price special", 1, 1250L)), openPrices.dishList.map { Triple(it.spu_name, it.quantity, it.price) })
    }
}
