package com.fensaren.phone_app.main

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.config.MobConfig
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.format.MoneyFormatter
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_order.R
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.phone_table.table.activity.TableListActivity
import com.fensaren.phone_table.table_detail.activity.TableDetailActivity
import com.fensaren.project_common.net.HttpClients
import com.google.firebase.FirebaseApp
import harness.ARouterApp
import harness.BackendStandIn
import harness.ShadowARouterClassUtils
import harness.ShopSession
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import orderstate.OrderCountState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The main screen as the seeded manager sees it, with the manifest's activities checked: it registers the push token that Firebase
 * kept from before the login at the stand-in; the orders tab shows its New, Unpaid and
 * History lists (History with its online tab; in store, searched by table number) and the shop's delivery platforms, the orders' cards on New (a new one as it comes)
 * and Unpaid, "Find order" opens the order whose number is typed, opens the tables for a dine-in order, where a free one starts an order at it, and starts a take-away order, and a tap on a table with an order opens
 * that order's table detail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class MainScreenTabsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun awaitText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun awaitStarted(): Intent {
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** Waits for the order list shown to hold [texts] (a card's title, status, amount), its cards' waiting times in minutes. */
    private fun awaitCards(vararg texts: String) = compose.waitUntil(10_000) {
        val shown = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        shown.containsAll(texts.toList()) && shown.any { Regex("\\d+m").matches(it) } && shown.none { Regex("\\d+h \\d+m").matches(it) }
    }

    /** What Firebase keeps of the push token it was issued before the login (FireMessageService.onNewToken skips it then). */
    private fun pushTokenIssuedAtInstall(token: String) {
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|${FirebaseApp.getInstance().options.gcmSenderId}|*",
            """{"token":"$token","appVersion":"$version","timestamp":${System.currentTimeMillis()}}""").commit()
    }

    /** Places a dine-in burger at [table]; returns the order. */
    private fun orderAt(table: String) = runBlocking {
        HttpClients.retrofit.create(OrderApi::class.java).createPosOrder(mapOf("shop_id" to "shop-1", "table_id" to table, "type" to "dine_in",
            "dishes_items" to listOf(mapOf("sku_id" to "sku-1", "quantity" to 1)))).data!!.order_id!!
    }

    /** Types [keyword] into the search of the list shown and waits until its first card (what the small screen shows) is [shown]'s, and none of [hidden] is. */
    private fun search(keyword: String, shown: String?, vararg hidden: String) {
        // the fields are asked for anew each time: a node collection keeps the nodes of its first fetch, and the page's field is drawn again as it loads
        val shownField = { compose.onAllNodes(hasSetTextAction()).let { fields -> (0 until fields.fetchSemanticsNodes().size).map { fields[it] }.singleOrNull { it.isDisplayed() } } }
        compose.waitUntil(10_000) { shownField() != null } // not while the list loads again
        shownField()!!.performTextReplacement(keyword)
        fun card(table: String) = compose.onAllNodes(hasText(table) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
        compose.waitUntil(10_000) { (shown == null || card(shown)) && hidden.none(::card) }
    }

    private fun headerButton(label: Int) = compose.onNode(hasText(app.getString(label)) and hasClickAction(), useUnmergedTree = true)

    @Test
    fun ordersTabListsAndStartsOrdersAndATableOpensItsOrder() {
        ShopSession.login(app)
        ARouterApp.use(app)
        shadowOf(app).checkActivities(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // the app's start asked for its config before the stand-in was up; it asks again as its retry would
        MobConfig.ready = true
        MobConfig.initConfig()
        SignedIn.await { MobConfig.configData.containsKey("self_pick_up_entrance") }
        // what the login screen keeps of the shop's settings: its service method and features (tables among them)
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        runBlocking { shops.updateShopSettingCache("shop-1"); shops.updateShopOperateSettingCache("shop-1") }
        runBlocking { ShopSession.changeScheduleRepository().startChangeSchedule("shop-1", 0) }
        listOf("t-1", "t-5").forEach { ShopSession.payCash(orderAt(it)) }
        BackendStandIn.guestOrder("t-3")
        pushTokenIssuedAtInstall("fcm-install-token")
        ActivityScenario.launch(MainActivity::class.java).use {
            listOf(R.string.order_category_new, R.string.order_category_unpaid, R.string.order_category_history, R.string.print_online_orders)
                .forEach { awaitText(app.getString(it)) }
            assertEquals(listOf("self_delivery", "dralarel"), OrderCountState.deliveryPlatforms.value.map { it.platform })
            SignedIn.await { backend.Backend.deviceTokens["u-1"]?.get("device_token")?.asString == "fcm-install-token" }

            // History (in store), shown first, lists the orders paid at A1 and B3: its search finds a table's, the newest (B3) again when cleared, none for no match
            search("A1", "A1", "B3")
            search("", "B3")
            search("Z9", null, "A1", "B3")

            // New shows the guest's round at B1 with its amount and minutes, and a round ordered while it shows; Unpaid the order at A2
            val unconfirmed = app.getString(R.string.order_status_unconfirmed)
            compose.onNodeWithText(app.getString(R.string.order_category_new)).performClick()
            awaitCards("B1", unconfirmed, MoneyFormatter.formatAmount(756))
            BackendStandIn.guestOrder("t-4")
            awaitCards("B2", MoneyFormatter.formatAmount(756))
            // the newest order first, where the small screen shows it
            val orderId = orderAt("t-2")
            compose.onNodeWithText(app.getString(R.string.order_category_unpaid)).performClick()
            awaitCards("A2", MoneyFormatter.formatAmount(1296))
            // "Find order" opens the order whose number is typed in its dialog
            compose.onNodeWithText(app.getString(R.string.order_find)).performClick()
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(orderId)
            compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()
            assertEquals(ParentOrderDetailActivity::class.java.name to orderId, awaitStarted().let { it.component?.className to it.getStringExtra("order_id") })

            // Dine-in opens the shop's tables, where a free one starts an order at it
            headerButton(R.string.order_type_in_store).performClick()
            val tables = awaitStarted()
            assertEquals(TableListActivity::class.java.name, tables.component?.className)
            ActivityScenario.launch<TableListActivity>(tables).use {
                awaitText("A1")
                compose.onNodeWithText("A1").performClick()
                assertEquals(PlaceOrderActivity::class.java.name to "t-1", awaitStarted().let { it.component?.className to it.getStringExtra("table_id") })
            }
            headerButton(R.string.order_type_takeaway).performClick()
            assertEquals(PlaceOrderActivity::class.java.name to "take-away", awaitStarted().let { it.component?.className to it.getStringExtra("order_type") })

            compose.onNodeWithText(app.getString(R.string.main_tab_table)).performClick()
            awaitText("A2")
            compose.onNodeWithText("A2").performClick()
            assertEquals(TableDetailActivity::class.java.name to orderId, awaitStarted().let { it.component?.className to it.getStringExtra("order_id") })
        }
    }
}
