/*
 * Runs one payment through in a single runBlocking, each step feeding the next: the created
 * order's id goes to the pre-checkout, and the pre-checkout's amount and checkoutRecordId go to
 * the terminal sale and the offline checkout. The sale's cardType and globalUid go on to the tip
 * adjustment and the tip update. Every repository call ends in getOrThrow, so the first failing
 * step fails the test with its own error instead of a later assertion.
 */
package app.device.local

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.project_common.net.HttpClients
import com.pax.poslinkadmin.constant.TransactionType
import com.pax.poslinksemiintegration.Terminal
import harness.BackendStandIn
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A card sale on the PAX terminal (the SDK stand-in) through PaxSiPayManager for what the pre-checkout
 * of an order placed through OrderRepository charges, then recorded as an offline payment: the order
 * closes at the backend stand-in and its checkout history lists the payment. A tip is then adjusted on
 * the terminal and entered on that payment, and the order detail shows it.
 */
@RunWith(RobolectricTestRunner::class)
class PaxCardPaymentTest {
    @Test
    fun cardSaleOnTheTerminalClosesTheOrder() = runBlocking {
        BackendStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        val userInfo = SignedIn.login(app)
        HttpClients.retrofit.create(ShiftSettlementApi::class.java).startShift(mapOf("shop_id" to "shop-1", "start_cash" to 0L))
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val checkout = CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        val dish = OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 2, "item-1")
        // The !! fails the test at once if the created order comes back without an id.
        val orderId = orders.orderCreate("shop-1", listOf(dish), "take_away").getOrThrow().order_id!!
        // pre carries the amount to charge and the checkoutRecordId that the checkout, history and
        // tip steps use.
        val pre = OnlinePayRepository(api).preCheckout(mapOf("order_id" to orderId, "shop_id" to "shop-1")).getOrThrow()

        val pax = PaxSiPayManager()
        // Points the manager at a terminal on the local host over TCP.
        pax.useTcpSetting("127.0.0.1", "10009")
        val sale = pax.doCreditRequestForTransaction("01", "1001", pre.amount.toString()).getOrThrow()
        assertEquals(2592L, sale.requestTransactionAmount)
        // Terminal.transactions records each request in order, so last() is the sale just sent.
        // Its globalUid must match what the manager returned.
        assertEquals(TransactionType.SALE, Terminal.transactions.last().type)
        assertEquals(sale.globalUid, Terminal.transactions.last().globalUid)

        // isLastCheckout is true and the payment covers the whole pre-checkout amount, so the
        // backend reports the order as closed.
        val paid = checkout.offlinePayCheckout(preCheckoutModel = pre, paymentChannel = "card", paymentMethod = sale.cardType, shopId = "shop-1", isLastCheckout = true).getOrThrow()
        assertEquals(true, paid.is_order_closed)
        val history = checkout.getCheckoutHistory(orderId, "shop-1").getOrThrow()!!
        assertEquals(1, history.size)
        // The single history entry is tied to the pre-checkout record, not to a new one.
        assertTrue(history[0].checkout_record_id == pre.checkoutRecordId)

        // The adjustment refers to the sale by its globalUid. "300" comes back as 300 minor units.
        val tip = pax.doCreditRequestForAdjustTips(app, sale.globalUid, "300").getOrThrow()
        assertEquals(300L, tip.requestTransactionAmount)
        assertEquals(TransactionType.ADJUST, Terminal.transactions.last().type)
        // The same record id, card type and globalUid link the tip to the card payment at the
        // backend.
        checkout.orderTipsUpdate(300L, pre.checkoutRecordId, sale.cardType, "shop-1", sale.globalUid).getOrThrow()
        assertEquals(300L, orders.getParentOrderDetail(orderId, "shop-1").getOrThrow().tips?.tips_total)
    }
}
