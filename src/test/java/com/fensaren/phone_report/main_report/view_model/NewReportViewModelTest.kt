/*
 * Holds two tests of the report dashboard run under a signed-in shop session. The first builds
 * NewReportViewModel by hand and reads its completed order summary. It then places and pays two
 * orders, calls update, and checks that the order count, total sales and the cash and card payment
 * lines each grew by exactly what was paid. The second seeds staff shifts, a paid order and online
 * orders, then launches ReportActivity. It taps through the online-orders, attendance and in-store
 * tabs with the Compose rule, checking the text each tab shows.
 */
package com.fensaren.phone_report.main_report.view_model

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import api.ReportApi
import app.data.api.OrderApi
import app.format.MoneyFormatter
import app.shiftsettlement.api.ShiftSettlementApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.activity.ReportActivity
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
import harness.ShopSession
import harness.SignedIn
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Orders placed and paid today (one in cash, one by card) show in today's in-store figures of the dashboard; its tabs show the other reports. */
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
        // before keeps the summary object itself; the later await compares by reference, so it
        // passes only once update has stored a new summary.
        val before = vm.completedOrderSummary!!
        // paid returns the amount on the payment line with the given name, or 0 when there is no
        // such line or no payment details, so a method's first order counts from zero.
        fun paid(name: String) = vm.completedOrderSummary!!.payment_details.orEmpty().firstOrNull { it.name == name }?.amount ?: 0L

        val cashBefore = paid("cash"); val cardBefore = paid("card")
        val cash = ShopSession.payCash(ShopSession.placeOrder(1))
        // payCard returns a pair, and its second value is taken as the card amount that the
        // asserts add to the card line.
        val card = ShopSession.payCard(ShopSession.placeOrder(3), "terminal-r").second
        vm.update()
        await { vm.loadState.value == LoadState.Completed && vm.completedOrderSummary !== before }

        val after = vm.completedOrderSummary!!
        // Two orders were placed, hence plus 2; total sales must grow by the cash amount plus the
        // card amount.
        assertEquals(before.order_total!! + 2, after.order_total)
        assertEquals(before.sales_summary!!.total_sales!! + cash + card, after.sales_summary!!.total_sales)
        assertEquals(cashBefore + cash, paid("cash"))
        assertEquals(cardBefore + card, paid("card"))
    }

    /**
     * The rule is created empty because ActivityScenario launches the activity in the second test,
     * not the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The report page's tabs, tapped as the manager: online orders shows the two orders that platforms delivered today
     * (not the one still preparing); attendance lists the waiter's and the cashier's shifts, filtered by role and by
     * staff through their sheets, and none yesterday; in-store orders shows the in-store figures again.
     */
    @Test
    fun tabsShowOnlineOrdersAttendanceAndInStoreFigures() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ShopSession.login(app)
        // Each of the two staff logs in, starts a schedule and ends the shift straight away,
        // giving each of them one attendance record to list.
        listOf("waiter", "cashier").forEach {
            SignedIn.login(app, it)
            runBlocking {
                ShopSession.changeScheduleRepository().startChangeSchedule("shop-1", 0)
                HttpClients.retrofit.create(ShiftSettlementApi::class.java).endShift(mapOf("shop_id" to "shop-1"))
            }
        }
        // Logging in again as the shop user restores the manager session before the orders are
        // seeded and the screen opens.
        ShopSession.login(app)
        runBlocking { ShopSession.changeScheduleRepository().startChangeSchedule("shop-1", 0) }
        ShopSession.payCash(ShopSession.placeOrder(1))
        // push posts an order for a delivery platform to BackendStandIn, with a platform order id
        // made unique by nanoTime, and returns the order_id from the reply.
        fun push() = BackendStandIn.post("o2oms/delivery/c/v1/order/push",
            """{"platform":"ubereats","platform_order_id":"UE-${System.nanoTime()}","dishes_items":[{"item_id":"p1","sku_id":"sku-1","quantity":1}]}""")
            .asJsonObject.get("order_id").asString
        // Two orders are pushed and each is set to completed; the third push is never completed,
        // so the online tab must count 2.
        val delivered = List(2) { push().also { BackendStandIn.post("o2oms/delivery/c/v1/order/status", """{"order_id":"$it","status":"completed"}""") } }
        push() // still preparing
        // The expected takings are the sum of the delivered orders' totalPrice, read back from the
        // order detail endpoint, so no prices are hard-coded.
        val takings = delivered.sumOf { runBlocking { HttpClients.retrofit.create(OrderApi::class.java).getOnlineOrderDetail(it) }.data!!.fare.totalPrice }
        // shows waits up to 15 seconds for any node with the text, whether it is displayed or not.
        fun shows(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        // taps the one of the nodes of [text] that can be tapped and shows (a closed sheet's rows don't)
        fun tapText(text: String) {
            // The matching query is run twice: first to wait until some clickable node with the
            // text is displayed, then again to click the first displayed one.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(text) and hasClickAction()).run { List(fetchSemanticsNodes().size) { get(it) } }.any { it.isDisplayed() } }
            compose.onAllNodes(hasText(text) and hasClickAction()).run { List(fetchSemanticsNodes().size) { get(it) } }.first { it.isDisplayed() }.performClick()
        }
        // use closes the scenario when the block ends.
        ActivityScenario.launch<ReportActivity>(Intent(app, ReportActivity::class.java)).use { scenario ->
            shows(app.getString(R.string.new_print_payment_method))
            tapText(app.getString(R.string.print_online_orders))
            shows(MoneyFormatter.formatWithSymbol(takings))
            compose.onNodeWithText("2").assertIsDisplayed()
            // The online tab must not show the payment-method heading that the in-store tab shows.
            assertTrue(compose.onAllNodesWithText(app.getString(R.string.new_print_payment_method)).fetchSemanticsNodes().isEmpty())

            tapText(app.getString(R.string.report_attendance))
            shows("Walt Waiter")
            // staff counts only nodes with the name that cannot be clicked, so a name in a filter
            // sheet's clickable row is not mistaken for a listed shift.
            val staff = { name: String -> compose.onAllNodes(hasText(name) and !hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.waitUntil(10_000) { staff("Casey Cashier") }
            tapText(app.getString(R.string.attendance_all_roles))
            tapText("cashier")
            compose.waitUntil(10_000) { !staff("Walt Waiter") && staff("Casey Cashier") }
            tapText("cashier") // the chip
            tapText(app.getString(R.string.attendance_all_roles))
            // With roles reset to all, the staff filter is narrowed to the waiter alone.
            tapText(app.getString(R.string.attendance_all_staffs))
            tapText("Walt Waiter")
            compose.waitUntil(10_000) { staff("Walt Waiter") && !staff("Casey Cashier") }
            listOf("1", "0.0").forEach { compose.onNodeWithText(it).assertIsDisplayed() } // one attendance, of no hours (ended at once)
            lateinit var vm: NewReportViewModel
            // The view model is fetched from the activity so that the time filter's label can be
            // built by the same getCycleTimeDescription call the screen uses for Today.
            scenario.onActivity { vm = ViewModelProvider(it)[NewReportViewModel::class.java] }
            tapText(vm.attendanceFilterBar.getCycleTimeDescription(ReportFilterTimeType.Today))
            tapText(app.getString(R.string.report_yesterday_text))
            // Switching attendance to yesterday must show the empty-state text, since both shifts
            // were started today.
            shows(app.getString(R.string.attendance_no_data_yet))

            // Returning to the in-store tab must bring back the payment-method heading.
            tapText(app.getString(R.string.print_in_store_orders))
            shows(app.getString(R.string.new_print_payment_method))
        }
    }
}
