/*
 * Checks the order transfer screen in two launches of OrderTransferActivity around a change of
 * server state. The first launch, with only the manager logged in, must show the empty-list text;
 * then each staff account logs in and opens a shift, the manager logs back in, and the second
 * launch is driven by Compose taps. The order is posted as a raw map through OrderApi, and the
 * finally block cancels it and ends both staff shifts, so later tests against the same backend
 * start without them.
 */
package com.fensaren.phone_table.transfer

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.data.api.OrderApi
import app.shiftsettlement.api.ShiftSettlementApi
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.phone_table.R
import com.fensaren.phone_table.transfer.activity.OrderTransferActivity
import com.fensaren.project_common.net.HttpClients
import harness.ShadowARouterClassUtils
import harness.ShopSession
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tableapi.TableApi

/**
 * With no one else on shift the transfer page shows no staff and its Confirm stays off; the waiter and the cashier
 * open shifts, and the manager hands a table's order to the waiter by taps on the page, which lists them both: the
 * order's table detail then names the waiter as its staff member.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class OrderTransferTest {
    /**
     * An empty rule, because ActivityScenario launches the activity and the rule only finds its
     * Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun orderIsHandedToTheWaiterOnShift() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ShopSession.login(app)
        val orderApi = HttpClients.retrofit.create(OrderApi::class.java)
        // A dine-in order at table t-2 for 1 diner with one sku-1; a missing order_id fails the
        // test here.
        val orderId = runBlocking { orderApi.createPosOrder(mapOf("shop_id" to ShopSession.shopId, "table_id" to "t-2", "type" to "in-store",
            "number_of_diners" to 1, "dishes_items" to listOf(mapOf("item_id" to "i1", "sku_id" to "sku-1", "quantity" to 1)))).data!!.order_id!! }
        val page = Intent(app, OrderTransferActivity::class.java).putExtra("params_order_id", orderId)
        // A lambda, so each call looks the node up afresh, asserts it shown and returns it for the
        // next assertion.
        val confirm = { compose.onNodeWithText(app.getString(R.string.common_confirm)).assertIsDisplayed() }
        val staff = listOf("waiter", "cashier")
        try {
            ActivityScenario.launch<OrderTransferActivity>(page).use {
                // The staff list loads asynchronously; fetchSemanticsNodes returns empty rather
                // than throwing, so it can be polled for up to 15 s.
                compose.waitUntil(15_000) { compose.onAllNodes(hasText(app.getString(R.string.common_no_data_yet))).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText(app.getString(R.string.common_no_data_yet)).assertIsDisplayed()
                // With no one to pick, nothing can be selected and Confirm stays disabled.
                confirm().assertIsNotEnabled()
            }
            staff.forEach {
                SignedIn.login(app, it, "manager123")
                // startChangeSchedule opens a shift under whichever account logged in just before.
                runBlocking { ShopSession.changeScheduleRepository().startChangeSchedule(ShopSession.shopId, 0) }
            }
            // The manager logs back in to perform the transfer.
            ShopSession.login(app)
            ActivityScenario.launch<OrderTransferActivity>(page).use { scenario ->
                compose.waitUntil(15_000) { compose.onAllNodes(hasText("Walt Waiter")).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("Walt Waiter").assertIsDisplayed()
                // The list is shown but no one is selected yet, so Confirm is still off.
                confirm().assertIsNotEnabled()
                compose.onNodeWithText("Casey Cashier").assertIsDisplayed().performClick()
                // One selection is enough to enable Confirm.
                confirm().assertIsEnabled()
                compose.onNodeWithText("Walt Waiter").performClick() // the tick moves to him
                lateinit var screen: OrderTransferActivity
                scenario.onActivity { screen = it }
                // After both taps only the last choice, the waiter, is held: u-2.
                assertEquals("u-2", screen.viewModel.selectedAccount().value?.user_id)
                confirm().performClick()
                // Confirm sends the transfer and then finishes the activity; the loop idles the
                // main looper until it does.
                SignedIn.await { screen.isFinishing }
                assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            }
            // Read straight from the server, so the result does not depend on the screen's own
            // state.
            val detail = runBlocking { TableRepository(HttpClients.retrofit.create(TableApi::class.java)).getPhoneTableDetail(orderId, ShopSession.shopId) }
            assertEquals("u-2", detail.getOrThrow().employee?.user_id)
        } finally {
            // Runs even when an assertion failed, so the order and shifts never outlive the test.
            runBlocking { orderApi.cancelOrder(mapOf("shop_id" to ShopSession.shopId, "order_id" to orderId, "reason" to "test")) }
            staff.forEach {
                SignedIn.login(app, it, "manager123")
                // Each shift is ended under its own account's login.
                runBlocking { HttpClients.retrofit.create(ShiftSettlementApi::class.java).endShift(mapOf("shop_id" to ShopSession.shopId)) }
            }
            // Leaves the manager logged in for whatever runs next.
            ShopSession.login(app)
        }
    }
}
