/*
 * Checks that PrinterRouter.toConnectPrinter starts PrinterTypeListActivity and that its view
 * model shows the shop's printer counts. A Bluetooth printer is saved first so that the local
 * count is above zero. The expected local figure is the size of getUniversalReceiptPrinters for
 * the shop, and the expected cloud figure is the total from CloudPrinterRepository; both are read
 * straight from the repositories rather than typed in. The view model's two values must match
 * them.
 */
package com.fensaren.phone_printer.printer_type_list

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import app.data.api.PrintApi
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivity
import com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.PrinterRouter

/** A screen with no printer sends the user to the printer type list, which counts the shop's local and cloud printers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class PrinterTypeListTest {
    @Test
    fun connectPrinterOpensTheTypeListWithTheShopsPrinterCounts() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        val db = AppDatabase.getInstance(app)
        val printers = PrinterRepository(db.printerDao(), HttpClients.retrofit.create(ApiService::class.java), db.orderDao())
        runBlocking { printers.savePrinter(PrinterEntity(sn = "00:11:22:33:44:01", name = "Counter BT", shop_id = "shop-1")) }
        // The count is read after the save, so it includes the printer just added and any printers
        // left by earlier runs in the same database.
        val local = runBlocking { printers.getUniversalReceiptPrinters("shop-1") }.size

        PrinterRouter.toConnectPrinter()
        // nextStartedActivity returns the intent the router started, which is then used to build
        // the screen so it opens as the router would open it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PrinterTypeListActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(PrinterTypeListActivity::class.java, intent).setup()
        val vm = ViewModelProvider(screen.get())[PrinterTypeListViewModel::class.java]
        val cloud = runBlocking { CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)).getCloudPrinterList("shop-1").getOrThrow().total }
        SignedIn.await { vm.cloudPrinterTotal.value == cloud && vm.bluetoothPrinterQuantity.value == local }
        // This is checked after the match so that zeros on both sides cannot pass the test.
        assertEquals(true, cloud > 0 && local > 0)
        screen.pause().stop().destroy()
    }
}
