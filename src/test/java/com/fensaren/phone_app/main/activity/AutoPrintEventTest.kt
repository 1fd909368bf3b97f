package com.fensaren.phone_app.main.activity

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import app.user.api.UserPermissionApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import tableapi.TableApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.CustomData
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.KitchenReceiptModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.ShadowARouterClassUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import okhttp3.Request
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * A LAN printer added through AddPrinterViewModel (checkout receipt twice, kitchen ticket once, removed-items slip twice) at a listener on
 * port 9100; the socket's auto-print event for the order's checkout, passed on by MainActivity, sends it the first three, and the bytes hold the order's dishes and total, and each task's status is reported back.
 * A dish returned then prints the removed-items slip twice, with what was returned.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class AutoPrintEventTest {
    @Test
    fun theSocketAutoPrintEventPrintsTheReceiptAndKitchenTicketOnAnAddedLanPrinter() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val db = AppDatabase.getInstance(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val printers = PrinterRepository(db.printerDao(), api, db.orderDao())
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        // The receipts below must show Cheeseburger with quantity 3 and 36.00 for this order.
        val orderId = ShopSession.placeOrder(3)

        ServerSocket(9100, 1, InetAddress.getByName("127.0.0.2")).use { listener ->
            val received = ByteArrayOutputStream()
            thread(isDaemon = true) {
                // runCatching absorbs what the blocking accept or read throws once the sockets
                // close.
                runCatching {
                    // Only one connection is ever accepted, so every ticket in the test, the
                    // refund slips included, has to arrive on it.
                    listener.accept().use { c ->
                        val buffer = ByteArray(4096)
                        // Reads until end of stream (-1). The writes hold the same lock that
                        // text() takes when it copies the buffer on the test thread.
                        while (true) { val n = c.getInputStream().read(buffer); if (n < 0) break; synchronized(received) { received.write(buffer, 0, n) } }
                    }
                }
            }
            // Removing the shop's existing printers leaves the added one as the only target for
            // the event.
            runBlocking { printers.getPrinterList(ShopSession.shopId).forEach { db.printerDao().deleteById(it.id!!) } }
            val add = AddPrinterViewModel(users, printers)
            add.connectMethod.value = "lan"
            add.address.value = "127.0.0.2"
            add.port.value = "Counter"
            add.handleOrderReceipts(listOf(OrderReceiptModel(PaperType.checkout, 2)), true, true)
            add.handleKitchenReceipt(KitchenReceiptModel(receiptList = listOf(OrderReceiptModel(PaperType.kitchen_preparation, 1),
                OrderReceiptModel(PaperType.kitchen_remove_dish, 2)), isPrintAllProducts = true))
            add.savePrinter()
            // The saved printer is looked up with the address as its serial number.
            await { runBlocking { printers.getPrinterBySn(ShopSession.shopId, "127.0.0.2") } != null }

            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = screen.get()
            await { main.mainViewModel.printerEnabled }
            // The event goes straight to the activity's callback, with the print task's data
            // serialized as JSON.
            main.webSocketEventCallback(WebSocketEventModel(ShopSession.shopId, "OrderPin:Print:LocalAutoPrint", 100001,
                GsonUtils.toJson(CustomData(order_id = orderId, print_condition = "checkout", order_type = "in_store", sub_type = "take_away", taskId = "task-auto"))))
            // ISO_8859_1 maps each byte to one char, so control bytes survive and splitting works
            // byte by byte.
            val text = { String(synchronized(received) { received.toByteArray() }, Charsets.ISO_8859_1) }
            // the main looper's clock is moved on too: auto print waits for the printer to connect
            val deadline = System.currentTimeMillis() + 20_000
            // Two receipts and one kitchen ticket name Cheeseburger three times, which splits the
            // text into four parts. The loop ends at that point or after 20 s.
            while (text().split("Cheeseburger").size < 4 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
            }
            val detail = Request.Builder().url(HttpClients.getApiBaseUrl() + "orderpin/order/b/v3/order/pos/detail/$orderId?shop_id=${ShopSession.shopId}").build()
            val fare = HttpClients.retrofit.callFactory().newCall(detail).execute().use { JsonParser.parseString(it.body!!.string()) }
                .asJsonObject.getAsJsonObject("data").getAsJsonObject("fare")
            // each ticket ends with its cut: the two checkout receipts, then the kitchen ticket, which the printer, connected by then, still takes
            val (receipts, kitchen) = text().split("\u001DVB").dropLast(1).partition { it.contains("checkout") }
            assertEquals(text(), 2, receipts.size)
            receipts.forEach { receipt ->
                assertTrue(text(), Regex("Cheeseburger\\s+3\\s+36\\.00").containsMatchIn(receipt.replace(Regex("\u001B[aEtM].|\u001D!."), "")))
                // The total is in cents; e.g. 3600 prints as "36.00".
                assertTrue(receipt.contains("%.2f".format(fare["total"].asLong / 100.0)))
            }
            assertTrue(text(), kitchen.single().let { it.contains("kitchen_preparation") && it.contains("Cheeseburger") })
            // each printed task's status reaches the stand-in
            await { backend.Backend.printTasks.keys.count { it.startsWith("task-auto") && backend.Backend.printTasks[it]!!["status"].asString == "success" } == 2 }

            // with the setting login caches (eat first, pay later), a return of one of the three brings the stand-in's print
            // event over the socket, and the removed-items slip prints twice with the one returned
            runBlocking { ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)).updateShopSettingCache(ShopSession.shopId) }
            main.mainViewModel.uploadPrinterSetting()
            await { main.webSocketViewModel.channel != null && backend.Backend.uploadedPrinters.any { it.asJsonObject["connection_serial_number"]?.asString == "127.0.0.2" } }
            // The order's first sub-order; one unit of its first dish item is refunded.
            val round = HttpClients.retrofit.callFactory().newCall(detail).execute().use { JsonParser.parseString(it.body!!.string()) }
                .asJsonObject.getAsJsonObject("data").getAsJsonArray("sub_order_list")[0].asJsonObject
            runBlocking { TableRepository(HttpClients.retrofit.create(TableApi::class.java)).refundDish(ShopSession.shopId, round["id"].asString,
                round.getAsJsonArray("dishes_items")[0].asJsonObject["id"].asString, 1, "", "Ordered by mistake").getOrThrow() }
            val slips = { text().split("\u001DVB").filter { it.contains("food_back") } }
            val returned = System.currentTimeMillis() + 20_000
            while (slips().size < 2 && System.currentTimeMillis() < returned) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
            // After two slips, a further half second and an idle give any extra slip time to
            // arrive, so the count of exactly two is checked after it.
            Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
            assertEquals(text(), 2, slips().size)
            // One returned unit at 12.00 prints as Cheeseburger 1 12.00.
            slips().forEach { assertTrue(it, Regex("Cheeseburger\\s+1\\s+12\\.00").containsMatchIn(it.replace(Regex("\u001B[aEtM].|\u001D!."), ""))) }
            runBlocking { printers.deletePrinter(ShopSession.shopId, "127.0.0.2", null, true) }
            screen.pause().stop().destroy()
        }
    }
}
