/*
 * Sets up order receipts in OrderReceiptViewModel and passes the extras of its result intent to
 * AddPrinterViewModel. It then saves a LAN printer and reads back the one order setting stored
 * with it. That setting's receipt_setting must equal a list holding only checkout with count 2,
 * and the other-device flag must be false. The flags are read with true as their fallback, so a
 * missing extra would show as true and fail the last check.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.view_model

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import app.user.api.UserPermissionApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The order receipts set for a printer (two checkout receipts, none for other devices' orders) are kept with the printer it is saved as. */
@RunWith(RobolectricTestRunner::class)
class OrderReceiptViewModelTest {

    /**
     * Casting the serializable extra to an ArrayList of OrderReceiptModel is unchecked, hence the
     * suppression.
     */
    @Suppress("UNCHECKED_CAST")
    @Test
    fun orderReceiptSettingIsSavedWithThePrinter() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val db = AppDatabase.getInstance(app)
        val printers = PrinterRepository(db.printerDao(), HttpClients.retrofit.create(ApiService::class.java), db.orderDao())

        val receipts = OrderReceiptViewModel().apply { init(null, true, true) }
        // The checkout receipt is found by pagerType rather than by position, so the order in
        // which init builds the list does not matter.
        receipts.setQuantity(receipts.receipts.indexOfFirst { it.pagerType == PaperType.checkout }, 2)
        receipts.isPrintOtherDeviceOrder.value = false
        val result = receipts.result()

        // A random last octet from 2 to 250 gives most runs their own sn, since this test does not
        // delete the printer it saves and the lookup below must find the new one.
        val address = "10.0.0." + (2..250).random()
        val add = AddPrinterViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), printers)
        add.connectMethod.value = "lan"
        add.address.value = address
        add.port.value = "Bar"
        add.handleOrderReceipts(result.getSerializableExtra("order_receipt_list") as ArrayList<OrderReceiptModel>,
            result.getBooleanExtra("is_print_other_device_order", true), result.getBooleanExtra("is_print_not_merchant_place_order", true))
        add.savePrinter()
        await { runBlocking { printers.getPrinterBySn(ShopSession.shopId, address) } != null }

        val setting = runBlocking { printers.getPrinterBySn(ShopSession.shopId, address) }!!.print_setting.order_setting_list!!.single()
        assertEquals(listOf(ReceiptSetting("checkout", 2)), setting.receipt_setting)
        assertFalse(setting.isPrintOtherDeviceOrder)
    }
}
