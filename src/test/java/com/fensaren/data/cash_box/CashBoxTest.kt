package com.fensaren.data.cash_box

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.user.api.UserPermissionApi
import cashdrawer.api.CashDrawerApi2
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.HttpClients
import com.imin.library.IminSDKManager
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The checkout's "open cash drawer" (its success sheet): the built-in drawer opens and the cloud printer's opening is on the shop's drawer records. */
@RunWith(RobolectricTestRunner::class)
class CashBoxTest {
    @Test
    fun theCheckoutOpensTheDrawer() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val drawer = HttpClients.retrofit.create(CashDrawerApi2::class.java)
        val records = { runBlocking { drawer.queryCashOperationRecords(mapOf("shop_id" to ShopSession.shopId, "page_size" to 10_000)) }.data!! }
        val before = records().total
        val db = AppDatabase.getInstance(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val vm = CheckoutViewModel(PrinterRepository(db.printerDao(), api, db.orderDao()), CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)),
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api),
            CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            OnlinePayRepository(api), CashBoxRepository(drawer))
        vm.initData(ShopSession.placeOrder(1))
        await { vm.getLoadState().value == LoadState.Completed }

        val opened = IminSDKManager.cashBoxOpened
        vm.openCashBox()
        await { IminSDKManager.cashBoxOpened == opened + 1 && records().total == before + 1 }
        assertEquals("open", records().items!!.last().operation_type)
    }
}
