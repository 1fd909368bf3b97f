/*
 * Opens the Bluetooth printer screen through the router and flips the first receipt of the first
 * auto-print rule in its view model. It then saves, clears and reloads the rules, and checks that
 * the reloaded flag is the opposite of the value first read. The same view model instance carries
 * every step, used in this order: rules, then toggleReceipt, saveRules and initRules. At the end
 * the flag is flipped back and saved again, so the shop's setting ends where it began.
 */
package com.fensaren.phone_printer.bluetooth_printer

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import router.RouteNavigator

/** A receipt turned off in the printer screen's auto-print rules is saved as the shop's auto-print setting: the rules read back hold it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class AutoPrintRulesTest {
    @Test
    fun aToggledReceiptIsSavedAsTheShopsAutoPrintSetting() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        RouteNavigator.navigate("/phone_printer/bluetooth_printer")
        // The activity is built from the intent that navigate started, read with
        // nextStartedActivity, so it opens as the router launched it.
        val screen = Robolectric.buildActivity(BluetoothPrinterActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val vm = ViewModelProvider(screen.get())[BluetoothPrinterAutoPrintViewModel::class.java]
        SignedIn.await { vm.rules.isNotEmpty() }
        val before = vm.rules[0].print_receipts[0].is_open

        vm.toggleReceipt(0, 0)
        vm.saveRules()
        SignedIn.await { vm.events.value?.event == "save_success" }
        // Clearing first means the await on a non-empty list waits for the reload done by
        // initRules, rather than passing on the old list.
        vm.rules.clear()
        vm.initRules()
        SignedIn.await { vm.rules.isNotEmpty() }
        assertEquals(!before, vm.rules[0].print_receipts[0].is_open)
        vm.toggleReceipt(0, 0) // as it was, for the tests that print
        // The event is reset to null so the next await sees a new save_success, not the one left
        // from the first save.
        vm.events.value = null
        vm.saveRules()
        SignedIn.await { vm.events.value?.event == "save_success" }
        screen.pause().stop().destroy()
    }
}
