/*
 * Holds two Robolectric tests of Bluetooth printing against a shadowed adapter that is enabled and
 * has one bonded device, whose address is also the printer's sn. The first saves a printer entity
 * through PrinterRepository and opens the printer screen through the router. It expects the list
 * view model to list the printer and report a successful connection, then asks
 * AssemblePrinterService whether the address is connected. The second skips the screen and calls
 * PrinterHelper.ensureConnected directly, expecting its callback to run.
 */
package com.fensaren.phone_printer.bluetooth_printer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.assemble.AssemblePrinterService
import printer2.PrinterHelper
import router.RouteNavigator

/**
 * The local printer list (opened from the printer type list) shows the shop's saved Bluetooth printer and connects it to its paired device.
 * A paired printer that connects is ready to print.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class BluetoothPrinterListTest {
    @Test
    fun theSavedBluetoothPrinterIsListedAndConnectsToItsPairedDevice() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        // Connect and scan permissions are granted on the shadow application before the adapter is
        // touched, so the code under test finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val address = "00:11:22:33:44:B7"
        // The bonded set holds only the device at the saved printer's address, so the sn saved
        // below matches a paired device.
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(address)))
        val db = AppDatabase.getInstance(app)
        val printers = PrinterRepository(db.printerDao(), HttpClients.retrofit.create(ApiService::class.java), db.orderDao())
        runBlocking { printers.savePrinter(PrinterEntity(sn = address, name = "Bar BT", shop_id = "shop-1")) }
        // The shared lastPrintTime is set to zero before the screen opens, so each run begins from
        // the same value.
        AssemblePrinterService.lastPrintTime = 0

        RouteNavigator.navigate("/phone_printer/bluetooth_printer")
        val screen = Robolectric.buildActivity(BluetoothPrinterActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val vm = ViewModelProvider(screen.get())[BluetoothPrinterListViewModel::class.java]
        // One condition checks both that the printer is listed and that connectSuccess, read per
        // address through getPrinterState, has turned true.
        SignedIn.await { vm.printers.any { it.sn == address } && vm.getPrinterState(address).connectSuccess.value }
        assertTrue(AssemblePrinterService.isDeviceConnected(address, "universal"))
        screen.pause().stop().destroy()
    }

    @Test
    fun aPairedPrinterThatConnectsIsReadyToPrint() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // This test does not log in; it relies only on the granted permissions and the bonded
        // device.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val address = "00:11:22:33:44:C2"
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(address)))
        // Only the callback given to ensureConnected sets printable, so the await passes only once
        // that callback has run.
        var printable = false
        PrinterHelper.ensureConnected(PrinterEntity(sn = address, name = "Counter BT", shop_id = "shop-1")) { printable = true }
        SignedIn.await { printable }
    }
}
