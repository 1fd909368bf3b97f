/*
 * Builds a kitchen receipt rule the way the screens do and checks that it survives being saved
 * with a LAN printer. The product picker's view model selects the category cat-2 and the dish
 * dish-1. Its selectedSpus and selectedCategories feed the kitchen receipt view model, which gets
 * two copies on its first receipt and a remark, and result gives the rule. AddPrinterViewModel
 * takes that rule through handleKitchenReceipt before savePrinter, and the printer read back from
 * PrinterRepository must carry exactly that one kitchen setting.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import app.user.api.UserPermissionApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptSelectProductActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptSelectProductViewModel
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A kitchen receipt rule (two copies of the first kitchen receipt, the Drinks category and the Cheeseburger, a remark) is kept with the printer it is saved as. */
@RunWith(RobolectricTestRunner::class)
class KitchenReceiptTest {
    @Test
    fun kitchenReceiptRuleIsSavedWithThePrinter() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        // The picker starts with empty spu_list and category_list extras, so nothing is
        // preselected and the toggles below are the only choices.
        val select = Robolectric.buildActivity(KitchenReceiptSelectProductActivity::class.java, Intent(app, KitchenReceiptSelectProductActivity::class.java)
            .putStringArrayListExtra("spu_list", arrayListOf()).putStringArrayListExtra("category_list", arrayListOf())).setup()
        val products = ViewModelProvider(select.get())[KitchenReceiptSelectProductViewModel::class.java]
        // Categories load after setup, so the toggle waits until cat-2 is listed.
        await { products.categories.any { it.category_id == "cat-2" } }
        products.toggleCategory(products.categories.first { it.category_id == "cat-2" })
        products.toggleDish("dish-1")
        // The picker screen is torn down, but its selections are still read later from the view
        // model object held in products.
        select.pause().stop().destroy()

        val screen = Robolectric.buildActivity(KitchenReceiptActivity::class.java).setup()
        val kitchen = ViewModelProvider(screen.get())[KitchenReceiptViewModel::class.java]
        kitchen.setProducts(products.selectedSpus, products.selectedCategories)
        kitchen.setQuantity(0, 2)
        kitchen.remark.value = "No onion"
        val rule = kitchen.result()
        screen.pause().stop().destroy()

        val db = AppDatabase.getInstance(app)
        val printers = PrinterRepository(db.printerDao(), HttpClients.retrofit.create(ApiService::class.java), db.orderDao())
        val add = AddPrinterViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), printers)
        add.connectMethod.value = "lan"
        add.address.value = "127.0.0.7"
        add.port.value = "Kitchen"
        add.handleKitchenReceipt(rule)
        add.savePrinter()
        // The check repeats the lookup by shop and sn until the saved printer appears.
        await { runBlocking { printers.getPrinterBySn(ShopSession.shopId, "127.0.0.7") } != null }

        val saved = runBlocking { printers.getPrinterBySn(ShopSession.shopId, "127.0.0.7") }!!
        // The printer is deleted before the asserts so that a later run does not find an older
        // printer with this sn; saved still holds the values that were read.
        runBlocking { printers.deletePrinter(saved.id!!, ShopSession.shopId, saved, false) }
        // The expected receipt list is mapped from the kitchen view model's own receipts
        // (pagerType name and quantity), so their order and number are not hard-coded; only the
        // first count is pinned to 2.
        val receipts = kitchen.receipts.map { ReceiptSetting(it.pagerType.name, it.quantity) }
        assertEquals(2, receipts[0].count)
        // single fails if more than one kitchen setting was stored with the printer.
        assertEquals(KitchenSetting(receipts, true, "No onion", listOf("dish-1"), listOf("cat-2")), saved.print_setting.kitchen_setting_list!!.single())
    }
}
