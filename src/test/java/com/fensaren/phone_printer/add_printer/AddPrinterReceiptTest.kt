/*
 * Checks that receipt rules chosen on the order and kitchen receipt screens are saved with a new
 * LAN printer and shown again when that printer is edited. The editPrinter helper taps the two
 * receipt rows and checks their intents and request codes. It builds both screens with
 * Robolectric, lets a test lambda change their view models and the page, and feeds their results
 * back to the page before saving. The saved printer is read from Room by shop and address. The
 * test runs the helper twice: once for a new printer, then with the edit intent the printer list
 * starts.
 */
package com.fensaren.phone_printer.add_printer

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptViewModel
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity
import com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The add-printer page's receipt rows open the order and kitchen receipt screens for their results; the rules chosen there are saved with the printer, and shown there when it is opened again from the printer list (a kitchen slip turned off stays off). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class AddPrinterReceiptTest {
    /**
     * An empty rule is used because every page is launched by ActivityScenario or Robolectric.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun receiptRulesChosenFromThePageAreSavedWithThePrinterAndShownWhenItIsEdited() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        ARouterApp.use(app)
        val printers = AppDatabase.getInstance(app).printerDao()
        // Each call reads the row again. It is null until the printer has been saved with this
        // address.
        val saved = { runBlocking { printers.getBySn(ShopSession.shopId, "127.0.0.9") } }
        editPrinter(Intent(app, AddPrinterActivity::class.java)) { page, order, kitchen ->
            assertEquals(0, order.receipts.single { it.pagerType == PaperType.checkout }.quantity)
            order.setQuantity(order.receipts.indexOfFirst { it.pagerType == PaperType.checkout }, 2)
            // Each of the three kitchen receipts starts at 1. The delivery slip is then turned off
            // with 0.
            assertEquals(listOf(1, 1, 1), kitchen.receipts.map { it.quantity })
            kitchen.setQuantity(kitchen.receipts.indexOfFirst { it.pagerType == PaperType.kitchen_delivery }, 0)
            kitchen.remark.value = "No sesame"
            kitchen.setProducts(listOf("dish-2"), emptyList())
            page.viewModel.connectMethod.value = "lan"
            page.viewModel.address.value = "127.0.0.9"
            // The port field gets "Bar", the text that finds this printer in the list later.
            page.viewModel.port.value = "Bar"
        }
        await { saved() != null }
        // Only the checkout receipt is saved in the order settings, at 2.
        assertEquals(listOf(PaperType.checkout.name to 2), saved()!!.print_setting.order_setting_list!!.single().receipt_setting!!.map { it.paper_type to it.count })

        // opened again from the printer list, the screens show the saved rules, and what is changed there is what the printer then holds
        val list = Robolectric.buildActivity(BluetoothPrinterActivity::class.java).setup()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Bar").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Bar").performSemanticsAction(SemanticsActions.OnClick)
        val edit = shadowOf(app).nextStartedActivity
        // The edit page is opened with the saved row's id as printer_id.
        assertEquals(saved()!!.id, edit.getIntExtra("printer_id", -1))
        // The list page is torn down before the edit page is launched.
        list.pause().stop().destroy()
        editPrinter(edit) { _, order, kitchen ->
            assertEquals(2, order.receipts.single { it.pagerType == PaperType.checkout }.quantity)
            assertEquals("No sesame" to listOf("dish-2"), kitchen.remark.value to kitchen.spuList.toList())
            assertEquals(0, kitchen.receipts.single { it.pagerType == PaperType.kitchen_delivery }.quantity)
            order.setQuantity(order.receipts.indexOfFirst { it.pagerType == PaperType.checkout }, 3)
        }
        // The order setting now holds one receipt, with its count changed to 3.
        await { saved()!!.print_setting.order_setting_list!!.single().receipt_setting!!.single().count == 3 }
        assertEquals(listOf("No sesame" to listOf("dish-2")), saved()!!.print_setting.kitchen_setting_list!!.map { it.note_content to it.spu_list })
        // The delivery slip, set to 0, is absent. Preparation and remove-dish remain.
        assertEquals(listOf(PaperType.kitchen_preparation.name, PaperType.kitchen_remove_dish.name), saved()!!.print_setting.kitchen_setting_list!!.single().receipt_setting!!.map { it.paper_type })
    }

    /** Opens the add-printer page, its order and kitchen receipt screens from their rows, lets [change] set them and the page, and saves all three. */
    private fun editPrinter(intent: Intent, change: (AddPrinterActivity, OrderReceiptViewModel, KitchenReceiptViewModel) -> Unit) {
        val app = ShopSession.app
        ActivityScenario.launch<AddPrinterActivity>(intent).use { scenario ->
            lateinit var page: AddPrinterActivity
            scenario.onActivity { page = it }
            // When editing, the rows are opened only after the saved printer has loaded, so the
            // screens receive its rules.
            if (intent.hasExtra("printer_id")) await { page.viewModel.port.value == "Bar" }
            compose.onNodeWithText(app.getString(R.string.printer_kitchen_receipt)).performSemanticsAction(SemanticsActions.OnClick)
            val kitchen = shadowOf(page).nextStartedActivityForResult
            // The kitchen row starts its screen with request code 260, and the order row with 259.
            assertEquals(listOf(KitchenReceiptActivity::class.java.name, 260), listOf(kitchen.intent.component?.className, kitchen.requestCode))
            compose.onNodeWithText(app.getString(R.string.printer_order_receipt)).performSemanticsAction(SemanticsActions.OnClick)
            val order = shadowOf(page).nextStartedActivityForResult
            assertEquals(listOf(OrderReceiptActivity::class.java.name, 259), listOf(order.intent.component?.className, order.requestCode))

            val orderScreen = Robolectric.buildActivity(OrderReceiptActivity::class.java, order.intent).setup()
            val kitchenScreen = Robolectric.buildActivity(KitchenReceiptActivity::class.java, kitchen.intent).setup()
            // ViewModelProvider on the activity returns the same view model instance the screen
            // itself uses.
            val orderRules = ViewModelProvider(orderScreen.get())[OrderReceiptViewModel::class.java]
            val kitchenRule = ViewModelProvider(kitchenScreen.get())[KitchenReceiptViewModel::class.java]
            change(page, orderRules, kitchenRule)
            // The results are delivered as RESULT_OK, as if each screen had finished. The kitchen
            // result is wrapped in a "result" extra, while the order result is already an Intent.
            shadowOf(page).receiveResult(order.intent, Activity.RESULT_OK, orderRules.result())
            shadowOf(page).receiveResult(kitchen.intent, Activity.RESULT_OK, Intent().putExtra("result", kitchenRule.result()))
            listOf(orderScreen, kitchenScreen).forEach { it.pause().stop().destroy() }
            page.viewModel.savePrinter()
            // The page finishing after savePrinter signals that the save has completed.
            await { page.isFinishing }
        }
    }
}
