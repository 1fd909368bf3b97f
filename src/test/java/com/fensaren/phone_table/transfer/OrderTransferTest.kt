package com.fensaren.phone_table.transfer

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.data.api.OrderApi
import app.galneza.api.GalneZaApi
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.transfer.activity.OrderTransferActivity
import com.fensaren.project_common.net.HttpClients
import harness.ShadowARouterClassUtils
import harness.ShopSession
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tableapi.TableApi

/**
 * The waiter opens a shift; the manager hands a table's order to him on OrderTransferActivity, which lists the staff on shift:
 * the order's table detail then names the waiter as its staff member.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class OrderTransferTest {
    @Test
    fun orderIsHandedToTheWaiterOnShift() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ShopSession.login(app)
        SignedIn.login(app, "waiter", "manager123")
        runBlocking { ShopSession.changeScheduleRepository().startChangeSchedule(ShopSession.shopId, 0) }
        ShopSession.login(app)
        val orderApi = HttpClients.retrofit.create(OrderApi::class.java)
        val orderId = runBlocking { orderApi.createPosOrder(mapOf("shop_id" to ShopSession.shopId, "table_id" to "t-2", "type" to "in-store",
            "number_of_diners" to 1, "dishes_items" to listOf(mapOf("item_id" to "i1", "sku_id" to "sku-1", "quantity" to 1)))).data!!.order_id!! }
        try {
            val activity = Robolectric.buildActivity(OrderTransferActivity::class.java,
                Intent(app, OrderTransferActivity::class.java).putExtra("params_order_id", orderId)).setup().get()
            val vm = activity.viewModel
            SignedIn.await { vm.loadState().value == LoadState.Completed }
            vm.selectedAccount().value = vm.accounts().single { it.account == "waiter" }
            vm.confirm()
            SignedIn.await { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            val detail = runBlocking { TableRepository(HttpClients.retrofit.create(TableApi::class.java)).getPhoneTableDetail(orderId, ShopSession.shopId) }
            assertEquals("u-2", detail.getOrThrow().employee?.user_id)
        } finally {
            runBlocking { orderApi.cancelOrder(mapOf("shop_id" to ShopSession.shopId, "order_id" to orderId, "reason" to "test")) }
            SignedIn.login(app, "waiter", "manager123")
            runBlocking { HttpClients.retrofit.create(GalneZaApi::class.java).endShift(mapOf("shop_id" to ShopSession.shopId)) }
            ShopSession.login(app)
        }
    }
}
