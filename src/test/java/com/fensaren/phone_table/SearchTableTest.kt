package com.fensaren.phone_table

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.data.api.OrderApi
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table.activity.SearchTableActivity
import com.fensaren.project_common.net.HttpClients
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tableapi.TableApi
import java.time.Duration

/**
 * SearchTableActivity opened for a table's order (as the table detail's "move table" opens it): the search key narrows the
 * shown tables to the one typed; tapping its card and confirming moves the order there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class SearchTableTest {
    @Test
    fun searchShowsTheTableTypedAndTheOrderMovesThere() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app: Application = ApplicationProvider.getApplicationContext()
        val shopId = SignedIn.login(app).user.shopId
        val tables = TableRepository(HttpClients.retrofit.create(TableApi::class.java))
        val all = runBlocking { tables.getTableList(shopId, emptyList()) }.getOrThrow().items!!
        val (from, to) = all.filter { it.status == "empty" }.let { it.first() to it.last() }
        val orderApi = HttpClients.retrofit.create(OrderApi::class.java)
        val orderId = runBlocking { orderApi.createPosOrder(mapOf("shop_id" to shopId, "table_id" to from.table_id, "type" to "in-store",
            "number_of_diners" to 1, "dishes_items" to listOf(mapOf("item_id" to "i1", "sku_id" to "sku-1", "quantity" to 1)))).data!!.order_id!! }
        try {
            val activity = Robolectric.buildActivity(SearchTableActivity::class.java, Intent(app, SearchTableActivity::class.java)
                .putExtra("order_id", orderId).putExtra("table_id", from.table_id).putExtra("table_number", from.table_num)).setup().get()
            val vm = activity.viewModel
            SignedIn.await { vm.loadState().value == LoadState.Completed }
            vm.updateSearchKey(to.table_num)
            val numbers = all.map { it.table_num }
            runCatching { SignedIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); texts(activity).filter { it in numbers } == listOf(to.table_num) } }.onFailure { println("TEXTS " + texts(activity) + " NET " + com.blankj.utilcode.util.NetworkUtils.isConnected()) ; throw it }

            nodes(activity.window.decorView).last { n -> n.config.contains(SemanticsActions.OnClick) && all(n).any { it.text() == to.table_num } }
                .config[SemanticsActions.OnClick].action!!()
            assertTrue(vm.showMoveTableDialog().value)
            vm.confirmMoveTable()
            SignedIn.await { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            val after = runBlocking { tables.getTableList(shopId, listOf(from.table_id, to.table_id)) }.getOrThrow().items!!.associateBy { it.table_id }
            assertEquals("empty" to listOf(orderId), after[from.table_id]!!.status to after[to.table_id]!!.order_ids)
        } finally {
            runBlocking { orderApi.cancelOrder(mapOf("shop_id" to shopId, "order_id" to orderId, "reason" to "test")) }
        }
    }

    private fun texts(activity: Activity) = nodes(activity.window.decorView).mapNotNull { it.text() }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> all(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
