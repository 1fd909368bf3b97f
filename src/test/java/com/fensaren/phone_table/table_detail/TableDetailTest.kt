/*
 * Drives TableDetailViewModel end to end over HTTP. SignedIn.login finds or starts the backend and
 * saves the user, the view model is built from repositories over services from the shared
 * HttpClients.retrofit, and the order is created through the same OrderRepository the view model
 * holds. View-model work runs on the main looper, so every check sits in SignedIn.await, which
 * idles that looper until the state flows show the result. The diner change is confirmed by asking
 * TableRepository directly, not the view model.
 */
package com.fensaren.phone_table.table_detail

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.user.api.UserPermissionApi
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tableapi.TableApi

/**
 * A table's order through TableDetailViewModel against the backend stand-in: the order placed at table
 * t-4 loads with its round and diners; the diners change on the server, and returning one of the two
 * burgers leaves one. An urge that fails, before any order is loaded, ends its loading state.
 */
@RunWith(RobolectricTestRunner::class)
class TableDetailTest {
    @Test
    fun tableOrderLoadsThenDinersChangeAndADishIsReturned() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // Login comes before any service is created: it sets api.base.url and saves the user the
        // requests below run as.
        SignedIn.login(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        // This instance goes both to the view model and to the order creation below.
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val tables = TableRepository(HttpClients.retrofit.create(TableApi::class.java))
        val db = AppDatabase.getInstance(app)
        val vm = TableDetailViewModel(tables,
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), orders,
            CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)), PrinterRepository(db.printerDao(), api, db.orderDao()),
            OnlinePayRepository(api))
        val orderId = runBlocking {
            // Quantity 2 of sku-1 is what the round's single item must report after loading.
            val burgers = OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 2, "item-1")
            // getOrThrow and !! fail the test at once if the order cannot be created;
            // numberOfDiners 2 is checked after loading.
            orders.orderCreate("shop-1", listOf(burgers), "in-store", tableId = "t-4", numberOfDiners = 2).getOrThrow().order_id!!
        }

        // an urge that the server refuses ends the spinner and reports the failure
        vm.urge()
        // urge runs before initData, so the view model holds no order yet; the wait needs both the
        // fail event and refreshState back at Completed.
        SignedIn.await { vm.eventFlow.value?.event == "cancel_order_fail" && vm.refreshState.value == LoadState.Completed }

        vm.initData(orderId, null)
        SignedIn.await { vm.loadState.value == LoadState.Completed }
        // single() also asserts exactly one round with exactly one item.
        val round = vm.tableDetailState.value!!.his_sub_orders!!.single()
        val burger = round.dishes_item_info!!.items!!.single()
        assertEquals(2, burger.quantity)
        assertEquals(2, vm.numberOfDinersState.value)

        vm.changePeopleDiningNumber(5)
        // Each poll makes a new server request inside runBlocking, so the loop ends only once the
        // stored diner count reads 5.
        SignedIn.await { runBlocking { tables.getPhoneTableDetail(orderId, "shop-1").getOrThrow().quantity?.number_of_diners } == 5 }

        // The selection must come first: returnDishes then returns 1 of the selected item with the
        // given reason.
        vm.selectDish(round.id!!, burger)
        vm.returnDishes(1, "Ordered by mistake", null)
        SignedIn.await { vm.refundSuccessState.value && vm.refreshState.value == LoadState.Completed }
        // 2 burgers minus 1 returned leaves quantity 1 in the refreshed detail.
        assertEquals(1, vm.tableDetailState.value!!.his_sub_orders!!.single().dishes_item_info!!.items!!.single().quantity)
    }
}
