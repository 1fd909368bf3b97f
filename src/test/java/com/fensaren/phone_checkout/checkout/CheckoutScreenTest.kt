package com.fensaren.phone_checkout.checkout

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.format.MoneyFormatter
import app.shiftsettlement.api.ShiftSettlementApi
import app.logging.LogReporter
import app.user.api.UserPermissionApi
import cashdrawer.api.CashDrawerApi
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.repository.getBillListByOrderIdErrorHandler
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_checkout.tips.activity.TipsSettingActivity
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table_detail.ui.view.CheckoutClick
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import com.fensaren.project_common.net.HttpClients
import com.imin.library.IminSDKManager
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.ShopSession
import harness.SignedIn
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tableapi.TableApi

/**
 * Table B3's order of one burger (12.00 and 8 % tax: 12.96) checked out through the table detail's "Checkout"
 * (CheckoutClick), as a user opens it: the checkout screen shows the amount to pay; its split page opens with that
 * amount, and split evenly, cash pays it as shown; a temporary charge of 15.00 handed back by its page is added to it, and a 10 % special discount given on
 * its page is taken off; its tips setting opens the tips setting screen; the manager's order discount of 2.00, typed on its sheet's pad with a reason, takes 2.00 off; its menu, opened by the top bar's "More", opens the cash drawer for the manager alone. Paid by its buttons: cash in two amounts after
 * a charge and a discount, with no shift open, starts the shift with the opening cash typed in its dialog and gives back the change of the amount shown; the cloud terminal charges the order, and its result's confirm leaves it. Two burgers and a
 * lemonade (29.70): split by dish, one burger paid by card leaves the rest to pay on the same screen; at three seats, split evenly in three
 * shares, which "+" does not raise past the diners, each paid share marked there. A payment that closes the order leaves the screen,
 * after the change due is shown. After a special discount the fee summary's payable is the pay row's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class CheckoutScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    private lateinit var orders: OrderRepository
    private lateinit var orderId: String
    private lateinit var checkout: Intent

    private fun dish(spuId: String, skuId: String, quantity: Int = 1, seat: String? = null) =
        OrderCreateDishModel(emptyList(), emptyList(), spuId, skuId, quantity, "item-$spuId-$seat", seat_number = seat)

    /**
     * Opens the checkout that table [tableId]'s "Checkout" starts for an order of [dishes] (one burger), waits for its
     * [amount] to pay, then runs [then] on it.
     */
    private fun checkoutFromTable(dishes: List<OrderCreateDishModel> = listOf(dish("dish-1", "sku-1")), tableId: String = "t-5", diners: Int? = null,
                                  amount: Long = 1296L, then: (ActivityScenario<Activity>) -> Unit = {}) {
        ShopSession.login(app)
        ARouterApp.use(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        runBlocking { shops.updateShopOperateSettingCache("shop-1") } // as login does
        orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        runBlocking { ShopSession.changeScheduleRepository().startChangeSchedule("shop-1", 0) }
        orderId = runBlocking {
            orders.orderCreate("shop-1", dishes, "in-store", tableId = tableId, numberOfDiners = diners, fareVersion = "v2").getOrThrow().order_id!!
        }
        val db = AppDatabase.getInstance(app)
        val table = TableDetailViewModel(TableRepository(HttpClients.retrofit.create(TableApi::class.java)),
            shops, UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), orders,
            CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)), PrinterRepository(db.printerDao(), api, db.orderDao()),
            OnlinePayRepository(api))
        table.initData(orderId, null)
        SignedIn.await { table.loadState.value == LoadState.Completed }
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        CheckoutClick(table, table.tableDetailState.value, opener)()
        checkout = shadowOf(opener).nextStartedActivityForResult.intent
        reopen(amount, then)
    }

    /** Opens the order's checkout again, as its table's "Checkout" did, waits for [amount] to pay, then runs [then] on it. */
    private fun reopen(amount: Long, then: (ActivityScenario<Activity>) -> Unit = {}) =
        ActivityScenario.launch<Activity>(checkout).use { scenario ->
            awaitAmount(amount)
            then(scenario)
        }

    private fun awaitLeft(scenario: ActivityScenario<Activity>) {
        lateinit var screen: Activity
        scenario.onActivity { screen = it }
        SignedIn.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    private fun awaitAmount(amount: Long) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(MoneyFormatter.formatWithSymbol(amount)).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: Int) = compose.onNodeWithText(app.getString(text)).performSemanticsAction(SemanticsActions.OnClick)

    /** Opens the action menu by the top bar's "More" and taps its row [text], which shows. */
    private fun menu(text: Int) {
        compose.onNodeWithText(app.getString(R.string.common_more)).assertIsDisplayed().performClick()
        compose.onNodeWithText(app.getString(text)).assertIsDisplayed().performClick()
    }

    /** Lets the log reports that the test's last requests started be sent before the next test's app replaces this one (they read its screen). */
    @After
    fun sendLogReports() = runBlocking { LogReporter.scope.coroutineContext.job.children.forEach { it.join() } }

    private fun detail() = runBlocking { orders.getParentOrderDetail(orderId, "shop-1").getOrThrow() }

    /** Taps the payment button [text] and waits until the stand-in has [paid] in all for the order. */
    private fun payBy(text: Int, paid: Long) {
        tap(text)
        SignedIn.await { detail().getPayment()?.payable_amount == paid }
    }

    /** Types [amount] as the amount received on the pad that a tap on it opens (the pad above the sheets' ones). */
    private fun type(amount: String) {
        tap(R.string.print_total_received)
        (listOf("C") + amount.map { it.toString() } + app.getString(R.string.common_confirm))
            .forEach { compose.onAllNodesWithText(it)[0].performSemanticsAction(SemanticsActions.OnClick) }
    }

    /** Hands the checkout the temporary charge of 15.00 that its page gives back. */
    private fun addCorkage(scenario: ActivityScenario<Activity>) {
        menu(R.string.temporary_charge_title)
        scenario.onActivity {
            val charge = shadowOf(it).nextStartedActivityForResult.intent
            shadowOf(it).receiveResult(charge, Activity.RESULT_OK,
                Intent().putExtra("temporary_charge", AdditionalCharges(listOf(AdditionalChargeModel(amount = 1500, name = "Corkage", enum = "corkage")))))
        }
    }

    /** Gives the burger the shop's 10 % special discount on its page; returns the amount to pay once it changed from [before]. */
    private fun discountTheBurger(scenario: ActivityScenario<Activity>, before: Long): Long {
        menu(R.string.special_discount_title)
        lateinit var started: Intent
        scenario.onActivity { started = shadowOf(it).nextStartedActivityForResult.intent }
        ActivityScenario.launchActivityForResult<SpecialDiscountActivity>(started).use { page ->
            page.onActivity {
                it.viewModel.toggleSelectedDish(it.viewModel.dishList.single())
                it.viewModel.applyDiscount(it.viewModel.discountSettings!!.single())
                it.viewModel.finishWithResult(it)
            }
            scenario.onActivity { shadowOf(it).receiveResult(started, Activity.RESULT_OK, page.result.resultData) }
        }
        var toPay = before
        SignedIn.await { scenario.onActivity { toPay = (it as CheckoutActivity).viewModel.getSplitAmount() }; toPay != before }
        return toPay
    }

    /** The menu's "Open cash drawer", the manager's, opens the drawer and records the opening; the cashier's menu has no such row. */
    @Test
    fun checkoutShowsTheAmountToPayAndTheManagerOpensTheDrawer() {
        checkoutFromTable {
            val drawer = HttpClients.retrofit.create(CashDrawerApi::class.java)
            val records = { runBlocking { drawer.queryCashOperationRecords(mapOf("shop_id" to "shop-1", "page_size" to 10_000)) }.data!! }
            val (before, opened) = records().total to IminSDKManager.cashBoxOpened
            menu(R.string.checkout_open_cash_drawer)
            SignedIn.await { IminSDKManager.cashBoxOpened == opened + 1 && records().total == before + 1 }
            assertEquals("open", records().items!!.last().operation_type)
        }
        SignedIn.login(app, "cashier")
        reopen(1296L) {
            compose.onNodeWithText(app.getString(R.string.common_more)).performClick()
            compose.onNodeWithText(app.getString(R.string.split_order_title)).assertIsDisplayed()
            assertTrue(compose.onAllNodesWithText(app.getString(R.string.checkout_open_cash_drawer)).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun splitOpensWithTheAmountToPay() = checkoutFromTable { scenario ->
        menu(R.string.split_order_title)
        scenario.onActivity { assertEquals(1296L, shadowOf(it).nextStartedActivityForResult.intent.getLongExtra("payable", 0)) }
        // split evenly, an ordinary bill is one share, which cash pays as shown
        menu(R.string.checkout_split_evenly)
        payBy(R.string.print_cash, 1296L)
        awaitLeft(scenario)
        assertEquals("PAID" to listOf(1296L), detail().let { it.status to it.getPayment()!!.pay_records!!.map { r -> r.payable_amount } })
    }

    @Test
    fun orderDiscountOfAnAmountLowersTheAmountToPay() = checkoutFromTable { scenario ->
        menu(R.string.pay_order_discount)
        fun tapShown(text: String) = compose.onAllNodesWithText(text).let { all ->
            (0 until all.fetchSemanticsNodes().size).map { all[it] }.first { it.isDisplayed() }.performClick() }
        tapShown("2")
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.temporary_charge_reason))).performTextInput("Regular guest")
        tapShown(app.getString(R.string.common_confirm))
        var toPay = 1296L
        SignedIn.await { scenario.onActivity { toPay = (it as CheckoutActivity).viewModel.getSplitAmount() }; toPay != 1296L }
        assertEquals(1096L, toPay)
    }

    @Test
    fun temporaryChargeIsAddedToTheAmountToPay() = checkoutFromTable { scenario ->
        addCorkage(scenario)
        awaitAmount(2796L)
    }

    @Test
    fun specialDiscountLowersTheAmountToPay() = checkoutFromTable { scenario ->
        assertEquals(1176L, discountTheBurger(scenario, 1296L)) // 10.80 and the 0.96 tax of 12.00 (the shop's tax is not discounted)
        // the fee summary's payable follows, as the pay row's
        compose.waitUntil(10_000) { compose.onAllNodesWithText(MoneyFormatter.formatWithSymbol(1296L)).fetchSemanticsNodes().isEmpty() }
        assertEquals(2, compose.onAllNodesWithText(MoneyFormatter.formatWithSymbol(1176L)).fetchSemanticsNodes().size)
    }

    /** With no shift open, the cash that pays warns; its "Start shift" asks the opening cash and opens the shift, and cash then pays. */
    @Test
    fun cashInTwoAmountsAfterAChargeAndADiscountGivesTheChangeOfTheAmountShown() = checkoutFromTable { scenario ->
        runBlocking { HttpClients.retrofit.create(ShiftSettlementApi::class.java).endShift(mapOf("shop_id" to "shop-1")) }
        addCorkage(scenario)
        awaitAmount(2796L)
        assertEquals(2676L, discountTheBurger(scenario, 2796L))
        awaitAmount(2676L)
        type("20")
        tap(R.string.print_cash)
        compose.waitUntil(15_000) { compose.onAllNodesWithText(MoneyFormatter.formatAmount(676L)).fetchSemanticsNodes().isNotEmpty() } // received so far 20.00: what is left shows as the amount received
        assertEquals(0L, detail().getPayment()?.payable_amount ?: 0L) // nothing paid yet
        type("10")
        tap(R.string.print_cash)
        val startShift = hasText(app.getString(R.string.shift_start_shift)) and hasClickAction() and hasAnyAncestor(isDialog())
        compose.waitUntil(10_000) { compose.onAllNodes(startShift).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(startShift).assertIsDisplayed().performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).assertIsDisplayed().performTextInput("5000")
        compose.onNode(startShift).assertIsDisplayed().performClick()
        SignedIn.await { runBlocking { ShopSession.changeScheduleRepository().queryCurrentShift("shop-1") }.getOrNull()?.cash_drawer_summary?.startCash == 5000L }
        type("10") // the amount received again
        payBy(R.string.print_cash, 2676L)
        // the change is shown, and its confirm leaves the paid order, posted once
        compose.waitUntil(10_000) { compose.onAllNodesWithText("${app.getString(R.string.new_print_change)} ${MoneyFormatter.formatWithSymbol(324L)}", substring = true)
            .fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        awaitLeft(scenario)
        assertEquals("PAID" to 2676L, detail().let { it.status to it.fare!!.receivable_total })
        assertEquals(listOf(324L), runBlocking { orders.getBillListByOrderIdErrorHandler("", orderId, "shop-1") }.data!!.items!!.map { it.change_amount })
    }

    /** The button pre-checks the order out, pays on the only terminal and polls its result until the terminal has taken the card. */
    @Test
    fun cloudTerminalButtonChargesTheOrder() = checkoutFromTable { scenario ->
        lateinit var vm: CheckoutViewModel
        scenario.onActivity { vm = (it as CheckoutActivity).viewModel }
        tap(R.string.ghl_pay_credit_debit_card)
        SignedIn.await { vm.isPayDialogShown.value }
        assertEquals(1296L to true, vm.paymentSuccessTips!!.let { it.amount to it.isClosed })
        assertEquals("PAID", detail().status)
        // its confirm closes it and leaves the paid order, paid once
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        awaitLeft(scenario)
        assertEquals(false to 1, vm.isPayDialogShown.value to detail().getPayment()!!.pay_records!!.size)
    }

    private val twoBurgersAndALemonade get() = listOf(dish("dish-1", "sku-1", 2), dish("dish-4", "sku-5"))

    @Test
    fun splitByDishLeavesTheDishesNotPaid() {
        checkoutFromTable(twoBurgersAndALemonade, amount = 2970L) { scenario ->
            menu(R.string.split_order_title)
            lateinit var started: Intent
            scenario.onActivity { started = shadowOf(it).nextStartedActivityForResult.intent }
            ActivityScenario.launchActivityForResult<SplitOrderActivity>(started).use { page ->
                SignedIn.await { var loaded = false; page.onActivity { loaded = it.viewModel.dishMap.isNotEmpty() }; loaded }
                page.onActivity {
                    val burgers = it.viewModel.dishMap.values.single { d -> d.dish_name == "Cheeseburger" }
                    it.viewModel.toggleDish(burgers)
                    it.viewModel.changeQuantity(burgers, -1) // one of the two
                    it.setResult(Activity.RESULT_OK, Intent().putExtra("split_order_result", it.viewModel.buildResult()))
                    it.finish()
                }
                scenario.onActivity { shadowOf(it).receiveResult(started, Activity.RESULT_OK, page.result.resultData) }
            }
            awaitAmount(1296L)
            payBy(R.string.ghl_pay_credit_debit_card, 1296L) // on the cloud terminal, whose result's confirm stays
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
            awaitAmount(1674L) // the other burger and the lemonade are asked for next, and paid in full the order is left
            assertTrue(compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty())
            payBy(R.string.print_cash, 2970L)
            awaitLeft(scenario)
        }
    }

    @Test
    fun evenSplitOfThreeDinersTakesAShareEach() {
        val atSeats = listOf(dish("dish-1", "sku-1", seat = "1"), dish("dish-1", "sku-1", seat = "2"), dish("dish-4", "sku-5", seat = "3"))
        fun payShare(paid: Long) {
            compose.onNode(hasText(app.getString(R.string.checkout_payable)) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            payBy(R.string.print_cash, paid)
        }
        fun shares(scenario: ActivityScenario<Activity>) = SignedIn.settle().let {
            var shown = emptyList<Pair<Long, Boolean>>()
            scenario.onActivity { shown = (it as CheckoutActivity).viewModel.payableItems.map { item -> item.amount to item.isPaid } }
            shown
        }
        fun tapText(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        checkoutFromTable(atSeats, "t-3", diners = 3, amount = 2970L) { scenario ->
            menu(R.string.checkout_split_evenly)
            awaitAmount(990L)
            tapText("+") // no more shares than diners
            assertEquals(List(3) { 990L to false }, shares(scenario))
            tapText("−")
            awaitAmount(1485L)
            tapText("+")
            assertEquals(List(3) { 990L to false }, shares(scenario))
            payShare(990L)
            // two shares of 9.90 left, one of them asked for, and the one paid
            SignedIn.await { shares(scenario) == listOf(990L to false, 990L to false, 990L to true) }
            scenario.onActivity { assertTrue(!(it as CheckoutActivity).viewModel.isCurrentSplitPaid()) }
            tapText("+")
            assertEquals(listOf(990L to false, 990L to false, 990L to true), shares(scenario))
            payShare(1980L)
            SignedIn.await { shares(scenario) == listOf(990L to false, 990L to true, 990L to true) }
            payShare(2970L)
            awaitLeft(scenario)
        }
        assertEquals("PAID", detail().status)
        assertEquals(listOf(990L, 990L, 990L), detail().getPayment()!!.pay_records!!.map { it.payable_amount })
    }

    @Test
    fun tipsSettingOpensFromTheCheckout() = checkoutFromTable {
        menu(R.string.tips_setting_title)
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == TipsSettingActivity::class.java.name })
    }
}
