package com.fensaren.phone_app.main.activity

import android.os.Looper
import androidx.startup.InitializationProvider
import api.ApiService
import app.user.api.UserPermissionApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.project_common.net.HttpClients
import com.imin.printerlib.IminPrintUtils
import harness.SettlementSession
import harness.ShadowARouterClassUtils
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A saved iMin built-in printer is connected when the main screen comes to the foreground; an order paid at the stand-in
 * brings the stand-in's auto-print event over the socket, and the checkout receipt comes out of the printer, with no
 * printer list opened.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class BuiltInAutoPrintTest {
    @Test
    fun aPaidOrderPrintsItsReceiptOnTheSavedBuiltInPrinter() {
        SettlementSession.openShift()
        val app = ShopSession.app
        val db = AppDatabase.getInstance(app)
        val printers = PrinterRepository(db.printerDao(), HttpClients.retrofit.create(ApiService::class.java), db.orderDao())
        runBlocking { printers.getPrinterList(ShopSession.shopId).forEach { db.printerDao().deleteById(it.id!!) } }
        val add = AddPrinterViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), printers)
        add.brand.value = "imin"
        add.port.value = "Counter"
        add.handleOrderReceipts(listOf(OrderReceiptModel(PaperType.checkout, 1)), true, true)
        add.savePrinter()
        await { runBlocking { printers.getPrinterBySn(ShopSession.shopId, "imin") } != null }

        // Robolectric runs no manifest provider: this is androidx.startup's, which starts the process lifecycle that the main screen follows
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        IminPrintUtils.record.clear()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        await { main.mainViewModel.printerEnabled && main.webSocketViewModel.channel != null &&
            runCatching { backend.Backend.uploadedPrinters.any { it.asJsonObject["connection_serial_number"]?.asString == "imin" } }.getOrDefault(false) } // the stand-in may be adding one
        ShopSession.payCash(ShopSession.placeOrder(2))
        val deadline = System.currentTimeMillis() + 20_000
        while (runCatching { IminPrintUtils.record.none { it.contains("Cheeseburger") } }.getOrDefault(true) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
        }
        val printed = IminPrintUtils.record.toList() // a copy: the rest of the receipt may still be written from a pool thread
        assertTrue(printed.toString(), printed.any { it.contains("Cheeseburger") })
        screen.pause().stop().destroy()
    }
}
