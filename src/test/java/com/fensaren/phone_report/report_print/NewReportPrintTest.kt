/*
 * Prints a report to a LAN printer and reads the bytes it sends from a socket the test listens on.
 * A printer entity for a loopback address is inserted once, an order is paid, and
 * NewReportPrintViewModel is initialized for the hour ending a minute from now. The expected
 * received total comes from ReportRepository for the same shop, period and the view model's
 * reportTypes. It is formatted with the shop's currency symbol, so the printed text is matched
 * against figures from the same query.
 */
package com.fensaren.phone_report.report_print

import api.ApiService
import api.ReportApi
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.format.MoneyFormatter
import app.user.api.UserPermissionApi
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tableapi.TableApi
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket

/** A report of the last hour, after an order is paid, prints on a LAN receipt printer (a listener on port 9100 of a loopback address of its own) with the stand-in's figures. */
@RunWith(RobolectricTestRunner::class)
class NewReportPrintTest {

    @Test
    fun reportPrintsOnTheLanPrinter() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val db = AppDatabase.getInstance(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        // The insert is skipped when the sn is already present for the shop, so a rerun against
        // the same database keeps one printer.
        runBlocking { if (db.printerDao().getBySn("shop-1", "127.0.0.3") == null)
            db.printerDao().insert(PrinterEntity(sn = "127.0.0.3", name = "Counter", shop_id = "shop-1", printer_type = "lan", print_width = 1)) }
        runBlocking { ShopSession.changeScheduleRepository().startChangeSchedule(ShopSession.shopId, 0) }
        ShopSession.payCash(ShopSession.placeOrder(2))
        // The end is set a minute ahead so the order just paid falls before it; the start is one
        // hour (3_600_000 ms) earlier.
        val end = System.currentTimeMillis() + 60_000
        val start = end - 3_600_000
        val printers = PrinterRepository(db.printerDao(), api, db.orderDao())
        val reports = ReportRepository(app, HttpClients.retrofit.create(ReportApi::class.java))
        val vm = NewReportPrintViewModel(printers, CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)),
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api),
            TableRepository(HttpClients.retrofit.create(TableApi::class.java)), reports, OnlinePayRepository(api))
        vm.initialize("shop-1", "Demo Bistro", start, end)
        // The printer list loads after initialize, so the selection below waits until the inserted
        // printer is listed.
        await { vm.printers.value.any { it.sn == "127.0.0.3" } }
        vm.selectedPrinter.value = vm.printers.value.first { it.sn == "127.0.0.3" }
        val received = runBlocking { reports.getReportPrintDataByTypes("shop-1", start, end, vm.reportTypes) }.getOrThrow()
            .in_store_report!!.checkout_report!!.receive_total!!
        // getOrNull gives null when the currency lookup fails, and getCurrencyByStatus is called
        // on that nullable result.
        val symbol = runBlocking { printers.getCustomCurrencySymbol("shop-1") }.getOrNull().getCurrencyByStatus()

        val printed = ByteArrayOutputStream()
        // The listener is bound before print is called, on port 9100 of the printer's own address
        // with a backlog of 50, so the connection the print makes is queued for the accept below.
        ServerSocket(9100, 50, InetAddress.getByName("127.0.0.3")).use { listener ->
            listener.soTimeout = 10_000
            vm.print()
            // accept is only called after isPrinting turns false; until then the print's
            // connection waits in the listener's backlog.
            await { !vm.isPrinting.value }
            listener.accept().use { client ->
                client.soTimeout = 10_000
                val buffer = ByteArray(4096)
                // Bytes are read until the decoded text contains Print time or the stream ends;
                // ISO-8859-1 maps each byte to one character, so decoding cannot fail on any byte.
                while (!printed.toString("ISO-8859-1").contains("Print time")) {
                    val n = client.getInputStream().read(buffer)
                    // read returns -1 at end of stream, so the loop stops there even if Print time
                    // never arrived; the asserts then report what was printed.
                    if (n < 0) break
                    printed.write(buffer, 0, n)
                }
            }
        }
        val text = printed.toString("ISO-8859-1")
        // Each expected piece is checked on its own, with the whole printed text in the failure
        // message.
        listOf("Demo Bistro", "Checkout report", "Total received", MoneyFormatter.formatSigned(received, customCurrencySymbol = symbol), "Print time")
            .forEach { assertTrue("$it not printed in:\n$text", text.contains(it)) }
    }
}
