package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.format.MoneyFormatter
import app.user.api.UserPermissionApi
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.payment_terminal.view_model.PaymentTerminalViewModel
import com.fensaren.project_common.net.HttpClients
import com.pax.poslinkadmin.constant.TransactionType
import com.pax.poslinksemiintegration.Terminal
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Two burgers (25.92) paid from checkout by card, through the shop's PAX channel on the terminal paired in the
 * payment terminal settings (the sale then asks for tips, which the shop takes), and through its DeJaVoo channel in
 * the DeJaVoo payment app: each charge is recorded on the order's pre-checkout, and the order is paid at the stand-in;
 * a 15 % tip chosen after the PAX sale is adjusted on the terminal and recorded on the payment.
 */
@RunWith(RobolectricTestRunner::class)
class CardTerminalCheckoutTest {
    private val orders by lazy { OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
        HttpClients.retrofit.create(ApiService::class.java)) }

    /** Opens the checkout of two burgers and pays through the channel named [channel] from [activity]; returns the view model and the order. */
    private fun pay(channel: String, activity: Activity): Pair<CheckoutViewModel, String> {
        val (orderId, vm) = ShopSession.openCheckout(2, orders)
        if (activity is ComponentActivity) activity.lifecycle.addObserver(vm)
        vm.amountInput.value = MoneyFormatter.formatAmount(vm.payableAmount.value)
        vm.addSplitPayment(channel, "card") // the channel's name, as the checkout's payment buttons hand it over
        vm.payWithSelectedChannel(activity, orderId, false)
        return vm to orderId
    }

    private fun assertPaid(vm: CheckoutViewModel, orderId: String) {
        await { vm.getCheckoutCompleted().value }
        assertEquals("PAID", runBlocking { orders.getParentOrderDetail(orderId, ShopSession.shopId).getOrThrow().status })
    }

    @Test
    fun paxOnThePairedTerminal() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val pairing = PaymentTerminalViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
        var saved = false
        pairing.save("Counter", "127.0.0.1", "10009", "SN-PAX") { saved = true }
        await { saved }
        pairing.load()
        await { pairing.terminals.isNotEmpty() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (vm, orderId) = pay("PAX", activity)
        await { vm.isSwipeCardMode() } // the shop takes tips: the sale asks for them
        assertEquals("PAID", runBlocking { orders.getParentOrderDetail(orderId, ShopSession.shopId).getOrThrow().status })
        vm.inputTipsWhenSwipeCard(activity, 1, -1L) // the question's second rate, 15 %
        fun tips() = runBlocking { orders.getParentOrderDetail(orderId, ShopSession.shopId).getOrThrow().tips?.tips_total ?: 0L }
        await { tips() > 0 }
        assertEquals(389L, tips()) // 15 % of 25.92, adjusted on the terminal's sale and recorded on its payment
        assertEquals(TransactionType.ADJUST to "389", Terminal.transactions.last().let { it.type to it.amount })
    }

    @Test
    fun deJaVooInItsPaymentApp() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val pkg = "com.denovo.app.denovopay"
        shadowOf(ShopSession.app.packageManager).addActivityIfNotPresent(ComponentName(pkg, "$pkg.uilayer.intent_catcher.UIIntentCatcherActivity"))
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val host = shadowOf(controller.get())
        val (vm, orderId) = pay("Dejavoo", controller.get())
        controller.start().resume()
        fun next(): Intent {
            await { host.peekNextStartedActivityForResult() != null }
            return host.nextStartedActivityForResult.intent
        }
        // the app is asked for its device twice (its TPN, then before the sale), then makes the sale
        repeat(2) { host.receiveResult(next(), 2, Intent("ACTION_GET_DEVICE").putExtra("ADD_GET_DEVICE_RESULT", """{"data":"{\"tpn\":\"TPN-7\",\"model\":\"P3\"}"}""")) }
        host.receiveResult(next(), Activity.RESULT_OK, Intent().putExtra("transactionResult", "Success")
            .putExtra("transactionResultJson", """{"referenceId":"ref-1","rrn":"RRN9","authCode":"A1","last4":"4242"}"""))
        assertPaid(vm, orderId)
    }
}
