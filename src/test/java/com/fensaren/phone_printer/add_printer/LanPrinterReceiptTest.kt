package com.fensaren.phone_printer.add_printer

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.CustomData
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.KitchenReceiptModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * A LAN printer added through AddPrinterViewModel (checkout receipt and kitchen ticket, one each) at a listener on
 * port 9100; a paid order's auto print sends it both, and the bytes hold the order's dishes and total.
 */
@RunWith(RobolectricTestRunner::class)
class LanPrinterReceiptTest {
    @Test
    fun anAddedLanPrinterReceivesTheOrderReceiptAndKitchenTicket() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val db = AppDatabase.getInstance(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val printers = PrinterRepository(db.printerDao(), api, db.orderDao())
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        val orderId = ShopSession.placeOrder(3)

        ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")).use { listener ->
            val received = ByteArrayOutputStream()
            thread(isDaemon = true) {
                runCatching {
                    listener.accept().use { c ->
                        val buffer = ByteArray(4096)
                        while (true) { val n = c.getInputStream().read(buffer); if (n < 0) break; synchronized(received) { received.write(buffer, 0, n) } }
                    }
                }
            }
            runBlocking { printers.getPrinterList(ShopSession.shopId).forEach { db.printerDao().deleteById(it.id!!) } }
            val add = AddPrinterViewModel(users, printers)
            add.connectMethod.value = "lan"
            add.address.value = "127.0.0.1"
            add.port.value = "Counter"
            add.handleOrderReceipts(listOf(OrderReceiptModel(PaperType.checkout, 1)), true, true)
            add.handleKitchenReceipt(KitchenReceiptModel(receiptList = listOf(OrderReceiptModel(PaperType.kitchen_preparation, 1)), isPrintAllProducts = true))
            add.savePrinter()
            await { runBlocking { printers.getPrinterBySn(ShopSession.shopId, "127.0.0.1") } != null }

            val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
            AutoPrintViewModel(users, shops, printers).autoPrint(
                CustomData(order_id = orderId, print_condition = "checkout", order_type = "in_store", sub_type = "take_away"), "print-$orderId")
            val text = { String(synchronized(received) { received.toByteArray() }, Charsets.ISO_8859_1) }
            // the main looper's clock is moved on too: auto print waits for the printer to connect
            val deadline = System.currentTimeMillis() + 20_000
            while (text().split("Cheeseburger").size < 3 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
            }
            val money = "36.00"
            assertTrue(text(), text().split("Cheeseburger").size > 2 && text().contains(money))
            assertTrue(text().contains("\u001DVB"))
        }
    }
}
