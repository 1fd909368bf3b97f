/*
 * Opens the connect guide activity with connect_type set to bluetooth and calls
 * checkBluetoothReady twice on its view model. The first call finds an enabled adapter with no
 * bonded devices and must leave a toast event with the screen still open. The second call comes
 * after one device is bonded and must leave the activity finishing. The same activity instance is
 * passed to both calls, so isFinishing reflects what the second call did.
 */
package com.fensaren.phone_printer.bluetooth_printer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity
import com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Bluetooth printer connect guide stays open, telling why, while no paired printer is found, and closes once one is. */
@RunWith(RobolectricTestRunner::class)
class PrinterConnectGuideTest {
    @Test
    fun theBluetoothGuideClosesOnceAPairedPrinterIsFound() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val intent = Intent(app, PrinterConnectGuideActivity::class.java).putExtra("connect_type", "bluetooth")
        val screen = Robolectric.buildActivity(PrinterConnectGuideActivity::class.java, intent).setup()
        val vm = ViewModelProvider(screen.get())[PrinterConnectGuideViewModel::class.java]

        vm.checkBluetoothReady(screen.get())
        assertEquals("toast", vm.events.value?.event)
        assertFalse(screen.get().isFinishing)
        // Only the bonded set changes between the two calls; the adapter stays enabled and the
        // permissions stay granted, so the different outcome comes from the paired device alone.
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:C1")))
        vm.checkBluetoothReady(screen.get())
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }
}
