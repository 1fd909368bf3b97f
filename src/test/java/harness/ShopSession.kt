package harness

import android.app.Application
import api.ApiService
import api3.ShopApi
import app.data.api.PrintApi
import app.user.api.UserPermissionApi
import cashdrawer.api.CashDrawerApi
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.shiftsettlement.api.ShiftSettlementApi
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.project_common.net.HttpClients
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.runBlocking

/**
 * The seeded manager logged in at the backend stand-in (SignedIn); orders placed and paid through the app's own APIs.
 */
object ShopSession {
    lateinit var app: Application
    val shopId = "shop-1"

    fun login(application: Application) = runBlocking {
        app = application
        SignedIn.login(app)
    }

    /** CheckoutViewModel from the repositories the app's component builds it with, [orders] shared with the caller. */
    fun checkoutViewModel(orders: OrderRepository): CheckoutViewModel {
        val db = AppDatabase.getInstance(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        return CheckoutViewModel(PrinterRepository(db.printerDao(), api, db.orderDao()), CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)),
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)), orders,
            CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            OnlinePayRepository(api), CashBoxRepository(HttpClients.retrofit.create(CashDrawerApi::class.java)))
    }

    /** Starts the shift and opens a take-away order of [quantity] cheeseburgers in CheckoutViewModel, its load awaited; returns the order and the view model. */
    fun openCheckout(quantity: Int, orders: OrderRepository): Pair<String, CheckoutViewModel> {
        runBlocking { changeScheduleRepository().startChangeSchedule(shopId, 0) }
        val orderId = placeOrder(quantity)
        val vm = checkoutViewModel(orders)
        vm.initData(orderId)
        SignedIn.await { vm.pageLoadState.value.let { it != LoadState.Loading && it != LoadState.NoLoading } }
        return orderId to vm
    }

    fun changeScheduleRepository() = ChangeScheduleRepository(HttpClients.retrofit.create(ShiftSettlementApi::class.java), AppDatabase.getInstance(app).shopDao())

    /** Places a take-away order of [quantity] cheeseburgers (sku-1); returns its id. */
    fun placeOrder(quantity: Int): String = runBlocking {
        HttpClients.retrofit.create(OrderApi::class.java).createPosOrder(mapOf("shop_id" to shopId, "type" to "take_away",
            "dishes_items" to listOf(mapOf("item_id" to "i1", "sku_id" to "sku-1", "quantity" to quantity)))).data!!.order_id!!
    }

    /** Pays the whole order in cash (more is handed over; the change goes back); returns what the order cost. */
    fun payCash(orderId: String): Long = runBlocking {
        val r = HttpClients.retrofit.create(CheckoutApi::class.java).splitCheckout(mapOf("shop_id" to shopId, "order_id" to orderId,
            "payment_info_list" to listOf(mapOf("enum" to "cash", "method_enum" to "cash", "amount" to 1_000_000))))
        check(r.code == 0 && r.data!!.is_order_closed) { r.msg.toString() }
        r.data!!.backend_receive_amount!!
    }

    /** Pays the whole order by card on the terminal [deviceId], which takes the card once its result is asked for; returns the checkout record and the amount. */
    fun payCard(orderId: String, deviceId: String): Pair<String, Long> = runBlocking {
        val api = HttpClients.retrofit.create(PaymentDeviceApi::class.java)
        val wait = api.offlinePay(mapOf("shop_id" to shopId, "order_id" to orderId, "payment_channel" to "card", "device_id" to deviceId)).data!!
        val r = api.queryOfflinePayResult(mapOf("shop_id" to shopId, "payment_record_id" to wait.payment_record_id)).data!!
        r.checkoutRecordId!! to r.amount!!
    }
}
