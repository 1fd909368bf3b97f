package com.fensaren.phone_report.main_report.view_model

import androidx.test.core.app.ApplicationProvider
import api.ReportApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Orders placed and paid today (one in cash, one by card) show in today's in-store figures of the dashboard. */
@RunWith(RobolectricTestRunner::class)
class NewReportViewModelTest {

    @Test
    fun dashboardShowsTheFiguresOfPaidOrders() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        runBlocking { ShopSession.changeScheduleRepository().startChangeSchedule(ShopSession.shopId, 0) }
        val vm = NewReportViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            ReportRepository(app, HttpClients.retrofit.create(ReportApi::class.java)))
        vm.init()
        await { vm.loadState.value == LoadState.Completed }
        val before = vm.completedOrderSummary!!
        fun paid(name: String) = vm.completedOrderSummary!!.payment_details.orEmpty().firstOrNull { it.name == name }?.amount ?: 0L

        val cashBefore = paid("cash"); val cardBefore = paid("card")
        val cash = ShopSession.payCash(ShopSession.placeOrder(1))
        val card = ShopSession.payCard(ShopSession.placeOrder(3), "terminal-r").second
        vm.update()
        await { vm.loadState.value == LoadState.Completed && vm.completedOrderSummary !== before }

        val after = vm.completedOrderSummary!!
        assertEquals(before.order_total!! + 2, after.order_total)
        assertEquals(before.sales_summary!!.total_sales!! + cash + card, after.sales_summary!!.total_sales)
        assertEquals(cashBefore + cash, paid("cash"))
        assertEquals(cardBefore + card, paid("card"))
    }
}
