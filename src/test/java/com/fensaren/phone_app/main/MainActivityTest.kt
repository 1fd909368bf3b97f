package com.fensaren.phone_app.main

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.data.api.OrderApi
import app.navigation2.RoutePaths
import app.notify.EventBus
import app.order.state.OrderEventBus
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_manage.manage.activity.SelectShopActivity
import com.fensaren.phone_order.main_order.fragment.OrderFragment
import orderstate.OrderCountState
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The main screen after login: a new order at the stand-in refreshes the order lists and its table's badge; the orders tab shows the tabs that the
 * shop and the user allow and counts the unpaid orders; switching shop reloads it and its live-event socket for the new shop;
 * the upgrade popup stops showing once closed as often as its rule allows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class MainActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Assigned in setUp before each test; main reads the current activity from it on every access.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private val main get() = screen.get()

    @Before
    fun setUp() {
        SignedIn.login(app)
        ARouterApp.use(app)
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        SignedIn.await { main.mainViewModel.shopNameState.value == "Demo Bistro" && main.webSocketViewModel.channel == "shop-1" }
    }

    @After
    fun closeTheScreen() {
        SignedIn.settle()
        screen.pause().stop().destroy()
    }

    @Test
    fun newOrderEventRefreshesTheOrderListsAndTheTableBadge() {
        // Cleared first so the await below only passes on events posted after this order is
        // created.
        OrderEventBus.primaryEvents.value = null
        OrderEventBus.secondaryEvents.value = null
        val badges = mutableListOf<String?>()
        val scope = MainScope()
        // The collector runs on the main dispatcher and records each event's table id, null when
        // the event has no data, until the scope is cancelled at the end.
        scope.launch { EventBus.producerToTableSyncEvents.collect { badges += it.data?.tableId } }
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
            HttpClients.retrofit.create(ApiService::class.java))
        val dish = OrderCreateDishModel(emptyList(), emptyList(), "dish-4", "sku-5", 1, "item-1")
        runBlocking { orders.orderCreate("shop-1", listOf(dish), "dine_in", tableId = "t-2").getOrThrow() }
        // All three must arrive: the event in both order buses and a table sync naming t-2.
        SignedIn.await { OrderEventBus.primaryEvents.value != null && OrderEventBus.secondaryEvents.value != null && "t-2" in badges }
        scope.cancel()
    }

    @Test
    fun theOrdersTabShowsItsTabsAndCountsTheUnpaidOrders() {
        // A lambda, so each call looks the fragment up again; it returns null until the orders tab
        // has been added.
        val tab = { main.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().firstOrNull() }
        SignedIn.await { tab() != null }
        val vm = tab()!!.orderViewModel
        // the shop serves first and is paid later, and the manager may see recent and past orders
        SignedIn.await { vm.tabs.toList() == listOf("new_order", "unpaid", "history") }
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java),
            HttpClients.retrofit.create(ApiService::class.java))
        val unpaid = { runBlocking { orders.getUnpaidOrderQuantity("shop-1").getOrThrow() } }
        val before = unpaid()
        runBlocking { orders.orderCreate("shop-1", listOf(OrderCreateDishModel(emptyList(), emptyList(), "dish-4", "sku-5", 1, "item-1")), "take_away").getOrThrow() }
        // A take-away order with no table adds exactly one unpaid order, e.g. 4 before gives 5.
        assertEquals(before + 1, unpaid())
        // The view model is told to refresh, and the shared OrderCountState then has to reach the
        // new total.
        vm.updateUnpaidOrderQuantity()
        SignedIn.await { OrderCountState.unpaidOrderCount.value == before + 1 }
    }

    @Test
    fun switchingShopReloadsTheMainScreen() {
        RoutePaths.navigateToSelectShop(main)
        // The picker is started for a result. The request is taken from main's shadow so its
        // Intent can build the picker and the result can be sent back with it.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(257, request.requestCode)
        val select = Robolectric.buildActivity(SelectShopActivity::class.java, request.intent).setup().get()
        SignedIn.await { select.viewModel.shopList().size == 2 }
        select.viewModel.selectShop(select.viewModel.shopList().first { it.shop_id == "shop-2" })
        SignedIn.await { select.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // Robolectric hands the picker's result to main only through this call.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        SignedIn.await { main.mainViewModel.shopNameState.value == "Demo Bistro Uptown" && main.webSocketViewModel.channel == "shop-2" }
    }

    @Test
    fun upgradePopupClosedAsOftenAsItsRuleAllowsStaysHidden() {
        // the check shows it a second after the main screen loads
        SignedIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); main.mainViewModel.isUpgradeVisible() }
        // Counts the non-empty comma-separated entries stored under the key. An empty value splits
        // into one empty string and counts 0, while "a,b" counts 2.
        val closes = { runBlocking { AppCache.getString(app, "version_upgrade_frequency_up-1", "") }.split(",").count { it.isNotEmpty() } }
        // Three closes, each awaited until the stored count grows, so no write is still pending
        // when the next close starts.
        repeat(3) {
            val before = closes()
            // what the popup's close button does
            main.mainViewModel.setUpgradeVisible(false)
            main.mainViewModel.setRuleRemindManualClosed()
            SignedIn.await { closes() > before }
        }
        // Cleared so the await below only passes once reloadData has set a new model.
        main.mainViewModel.upgradePopupModel = null
        main.reloadData()
        SignedIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); main.mainViewModel.upgradePopupModel != null }
        SignedIn.settle()
        // The reloaded rule reports a hit, and with three closes stored the popup stays hidden.
        assertTrue(main.mainViewModel.upgradePopupModel!!.isHit == true)
        assertFalse(main.mainViewModel.isUpgradeVisible())
    }
}
