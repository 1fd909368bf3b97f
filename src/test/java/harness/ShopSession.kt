package harness

import android.app.Application
import android.os.Looper
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.galneza.api.GalneZaApi
import app.service.api3.Api3Provider
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.net.HttpClients
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The seeded manager logged in at the backend stand-in and kept as the app's saveUser keeps a user
 * (without the crash-reporting service); orders placed and paid through the app's own APIs.
 */
object ShopSession {
    lateinit var app: Application
    val shopId = "shop-1"

    fun login(application: Application) = runBlocking {
        BackendStandIn.start()
        app = application
        Utils.init(app)
        val user = LoginRepository(Api3Provider().dataService3, app).login("manager", "manager123", "mobile").getOrThrow()!!
        AppCache.saveString(app, "user_token", user.token)
        AppCache.saveString(app, "user_id", user.user.userId)
        AppCache.saveString(app, "user", GsonUtils.toJson(user))
    }

    fun changeScheduleRepository() = ChangeScheduleRepository(HttpClients.retrofit.create(GalneZaApi::class.java), AppDatabase.getInstance(app).shopDao())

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

    /** Pays the whole order by card on the terminal [deviceId]; returns the checkout record and the amount. */
    fun payCard(orderId: String, deviceId: String): Pair<String, Long> = runBlocking {
        val r = HttpClients.retrofit.create(PaymentDeviceApi::class.java).offlinePay(mapOf("shop_id" to shopId, "order_id" to orderId,
            "payment_channel" to "card", "device_id" to deviceId)).data!!
        r.checkout_record_id!! to r.amount!!
    }

    /** Runs the main looper until [done] holds (view model coroutines resume there after their IO). */
    fun await(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        check(done()) { "timed out" }
    }
}
