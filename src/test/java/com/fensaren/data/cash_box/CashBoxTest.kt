package com.fensaren.data.cash_box

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.data.api.OrderApi
import cashdrawer.api.CashDrawerApi2
import com.fensaren.data.order.repository.OrderRepository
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
        val vm = ShopSession.checkoutViewModel(OrderRepository(HttpClients.retrofit.create(OrderApi::class.java),
            HttpClients.retrofit.create(BarTabApi::class.java), HttpClients.retrofit.create(ApiService::class.java)))
        vm.initData(ShopSession.placeOrder(1))
        await { vm.loadState2.value == LoadState.Completed }

        val opened = IminSDKManager.cashBoxOpened
        vm.openCashBox()
        await { IminSDKManager.cashBoxOpened == opened + 1 && records().total == before + 1 }
        assertEquals("open", records().items!!.last().operation_type)
    }
}
