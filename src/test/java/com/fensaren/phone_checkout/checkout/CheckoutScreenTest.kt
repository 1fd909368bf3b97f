package com.fensaren.phone_checkout.checkout

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.data.api.PrintApi
import app.format.MoneyFormatter
import app.user.api.UserPermissionApi
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_checkout.tips.activity.TipsSettingActivity
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table_detail.ui.view.CheckoutClick
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
 * amount; a temporary charge of 15.00 handed back by its page is added to it, and a 10 % special discount given on
 * its page is taken off; its tips setting opens the tips setting screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class CheckoutScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Opens the checkout that the table's "Checkout" starts, waits for its 12.96 to pay, then runs [then] on it. */
    private fun checkoutFromTable(then: (ActivityScenario<Activity>) -> Unit = {}) {
        SignedIn.login(app)
        ARouterApp.use(app)
        val api = HttpClients.retrofit.create(ApiService::class.java)
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), api)
        val orderId = runBlocking {
            orders.orderCreate("shop-1", listOf(OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 1, "item-1")), "in-store", tableId = "t-5", fareVersion = "v2")
                .getOrThrow().order_id!!
        }
        val db = AppDatabase.getInstance(app)
        val table = TableDetailViewModel(TableRepository(HttpClients.retrofit.create(TableApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), orders,
            CloudPrinterRepository(HttpClients.retrofit.create(PrintApi::class.java)), PrinterRepository(db.printerDao(), api, db.orderDao()),
            OnlinePayRepository(api))
        table.initData(orderId, null)
        SignedIn.await { table.loadState.value == LoadState.Completed }
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        CheckoutClick(table, table.tableDetailState.value, opener)()
        ActivityScenario.launch<Activity>(shadowOf(opener).nextStartedActivityForResult.intent).use { scenario ->
            awaitAmount(1296L)
            then(scenario)
        }
    }

    private fun awaitAmount(amount: Long) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(MoneyFormatter.formatWithSymbol(amount)).fetchSemanticsNodes().isNotEmpty() }

    private fun tapMenu(text: Int) = compose.onNodeWithText(app.getString(text)).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun checkoutShowsTheAmountToPay() = checkoutFromTable()

    @Test
    fun splitOpensWithTheAmountToPay() = checkoutFromTable { scenario ->
        tapMenu(R.string.split_order_title)
        scenario.onActivity { assertEquals(1296L, shadowOf(it).nextStartedActivityForResult.intent.getLongExtra("payable", 0)) }
    }

    @Test
    fun temporaryChargeIsAddedToTheAmountToPay() = checkoutFromTable { scenario ->
        tapMenu(R.string.temporary_charge_title)
        scenario.onActivity {
            val charge = shadowOf(it).nextStartedActivityForResult.intent
            shadowOf(it).receiveResult(charge, Activity.RESULT_OK,
                Intent().putExtra("temporary_charge", AdditionalCharges(listOf(AdditionalChargeModel(amount = 1500, name = "Corkage", enum = "corkage")))))
        }
        awaitAmount(2796L)
    }

    @Test
    fun specialDiscountLowersTheAmountToPay() = checkoutFromTable { scenario ->
        tapMenu(R.string.special_discount_title)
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
        var toPay = 1296L
        SignedIn.await { scenario.onActivity { toPay = (it as CheckoutActivity).viewModel.getSplitAmount() }; toPay != 1296L }
        assertEquals(1176L, toPay) // 10.80 and the 0.96 tax of 12.00 (the shop's tax is not discounted)
    }

    @Test
    fun tipsSettingOpensFromTheCheckout() = checkoutFromTable {
        tapMenu(R.string.tips_setting_title)
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == TipsSettingActivity::class.java.name })
    }
}
