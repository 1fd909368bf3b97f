package com.fensaren.phone_printer.add_printer

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptActivity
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

/** The add-printer page's receipt rows open the order and kitchen receipt screens for their results; the order receipts chosen there are saved with the printer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class AddPrinterReceiptTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun receiptRulesChosenFromThePageAreSavedWithThePrinter() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        ARouterApp.use(app)
        ActivityScenario.launch<AddPrinterActivity>(Intent(app, AddPrinterActivity::class.java)).use { scenario ->
            lateinit var page: AddPrinterActivity
            scenario.onActivity { page = it }
            compose.onNodeWithText(app.getString(R.string.printer_kitchen_receipt)).performSemanticsAction(SemanticsActions.OnClick)
            val kitchen = shadowOf(page).nextStartedActivityForResult
            assertEquals(listOf(KitchenReceiptActivity::class.java.name, 260), listOf(kitchen.intent.component?.className, kitchen.requestCode))
            compose.onNodeWithText(app.getString(R.string.printer_order_receipt)).performSemanticsAction(SemanticsActions.OnClick)
            val order = shadowOf(page).nextStartedActivityForResult
            assertEquals(listOf(OrderReceiptActivity::class.java.name, 259), listOf(order.intent.component?.className, order.requestCode))

            val receipts = Robolectric.buildActivity(OrderReceiptActivity::class.java, order.intent).setup()
            val chosen = ViewModelProvider(receipts.get())[OrderReceiptViewModel::class.java]
            chosen.setQuantity(chosen.receipts.indexOfFirst { it.pagerType == PaperType.checkout }, 2)
            shadowOf(page).receiveResult(order.intent, Activity.RESULT_OK, chosen.result())
            receipts.pause().stop().destroy()

            page.viewModel.connectMethod.value = "lan"
            page.viewModel.address.value = "127.0.0.9"
            page.viewModel.port.value = "Bar"
            page.viewModel.savePrinter()
            val printers = AppDatabase.getInstance(app).printerDao()
            await { runBlocking { printers.getBySn(ShopSession.shopId, "127.0.0.9") } != null }
            val saved = runBlocking { printers.getBySn(ShopSession.shopId, "127.0.0.9") }!!
            assertEquals(listOf(PaperType.checkout.name to 2), saved.print_setting.order_setting_list!!.single().receipt_setting!!.map { it.paper_type to it.count })
        }
    }
}
