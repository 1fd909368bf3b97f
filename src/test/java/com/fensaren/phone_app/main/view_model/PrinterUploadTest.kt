package com.fensaren.phone_app.main.view_model

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api.ShopSettingsApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.manage.repository.MessageCenterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.net.HttpClients
import api.ShopApi as ManageShopApi
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainViewModel uploads the shop's local printers; the stand-in lists each with its address, name and type. */
@RunWith(RobolectricTestRunner::class)
class PrinterUploadTest {
    @Test
    fun theLocalPrinterListReachesTheStandIn() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val db = AppDatabase.getInstance(app)
        val printers = PrinterRepository(db.printerDao(), HttpClients.retrofit.create(ApiService::class.java), db.orderDao())
        val sn = "127.0.0." + (10..250).random() // other tests keep printers at lower addresses
        // Written straight into the local database, so the upload has a row to send without any
        // printer screen being opened.
        runBlocking { printers.savePrinter(PrinterEntity(sn = sn, name = "Bar", shop_id = ShopSession.shopId, printer_type = "lan")) }
        val shopApi = HttpClients.retrofit.create(ShopApi::class.java)
        val main = MainViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, shopApi, HttpClients.retrofit.create(PaymentDeviceApi::class.java)), printers, CallServiceRepository(HttpClients.retrofit.create(ManageShopApi::class.java)),
            MessageCenterRepository(HttpClients.retrofit.create(ShopSettingsApi::class.java)))

        main.uploadPrinterSetting()
        // Runs again on each poll. It posts an empty JSON body to the list endpoint through the
        // Retrofit client's call factory and keeps only the entries whose serial number is sn. A
        // reply without data or printers throws here.
        val listed = {
            val request = Request.Builder().url(HttpClients.getApiBaseUrl() + "orderpin/printer/v1/cloud_printer/list")
                .post("{}".toRequestBody("application/json".toMediaType())).build()
            val body = HttpClients.retrofit.callFactory().newCall(request).execute().use { it.body!!.string() }
            JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").getAsJsonArray("printers").map { it.asJsonObject }
                .filter { it.get("connection_serial_number")?.asString == sn }
        }
        // Polled rather than read once, since the test never waits on the upload itself.
        await { listed().isNotEmpty() }
        // single() fails if the same address is listed twice, so the upload must not duplicate an
        // entry.
        val printer: JsonObject = listed().single()
        assertEquals("Bar", printer["connection_display_name"].asString)
        assertEquals("lan", printer["name"].asString)
    }
}
