/*
 * Runs SearchTableActivity against the server HttpClients targets, using a real order created on
 * the first empty table and cancelled in finally whatever happens. An AsyncPagingDataDiffer
 * collects the view model's table pages the way the grid would. The local until loop drives the
 * main looper so paging and Compose make progress. After the search key is set, the click, dialog
 * and confirm steps are called on the view model directly. The server's table list is then read
 * back to check that the order changed tables.
 */
package com.fensaren.phone_table

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.AsyncPagingDataDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.fensaren.data.table.model.TableListItemModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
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
 * table pages the screen shows to the one typed; tapping its card and confirming moves the order there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class SearchTableTest {
    @Test
    fun searchShowsTheTableTypedAndTheOrderMovesThere() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val shopId = SignedIn.login(app).user.shopId
        val tables = TableRepository(HttpClients.retrofit.create(TableApi::class.java))
        val listed = runBlocking { tables.getTableList(shopId, emptyList()) }.getOrThrow().items!!
        // Needs at least two empty tables; with only one, from and to would be the same table.
        val (from, to) = listed.filter { it.status == "empty" }.let { it.first() to it.last() }
        val orderApi = HttpClients.retrofit.create(OrderApi::class.java)
        // Placing this order puts the from table in use, which is why the list below is expected
        // to leave it out.
        val orderId = runBlocking { orderApi.createPosOrder(mapOf("shop_id" to shopId, "table_id" to from.table_id, "type" to "in-store",
            "number_of_diners" to 1, "dishes_items" to listOf(mapOf("item_id" to "i1", "sku_id" to "sku-1", "quantity" to 1)))).data!!.order_id!! }
        try {
            val activity = Robolectric.buildActivity(SearchTableActivity::class.java, Intent(app, SearchTableActivity::class.java)
                .putExtra("order_id", orderId).putExtra("table_id", from.table_id).putExtra("table_number", from.table_num)).setup().get()
            val vm = activity.viewModel
            SignedIn.await { vm.loadState().value == LoadState.Completed }
            // What the page's grid shows: the view model's table pages, as a list (the page's own refresh reloads them).
            val shown = AsyncPagingDataDiffer(object : DiffUtil.ItemCallback<TableListItemModel>() {
                override fun areItemsTheSame(a: TableListItemModel, b: TableListItemModel) = a.table_id == b.table_id
                override fun areContentsTheSame(a: TableListItemModel, b: TableListItemModel) = a == b
            }, object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) {}
                override fun onRemoved(position: Int, count: Int) {}
                override fun onMoved(fromPosition: Int, toPosition: Int) {}
                override fun onChanged(position: Int, count: Int, payload: Any?) {}
            })
            // collectLatest cancels an unfinished submitData when a newer PagingData arrives, as
            // it may after the search key changes.
            vm.viewModelScope.launch { vm.tablePagingFlow()!!.collectLatest { shown.submitData(it) } }
            fun numbers() = shown.snapshot().items.map { it.table_num }
            // Waits for a loaded list of more than one table that no longer shows the origin
            // table, before narrowing it.
            until { numbers().size > 1 && from.table_num !in numbers() }
            vm.updateSearchKey(to.table_num)
            // Exactly one item is left, and it is the typed table.
            until { numbers() == listOf(to.table_num) }

            // Tapping the target is expected to open the confirmation dialog, not move the order
            // at once.
            vm.onTableClick(to.table_id, to.table_num, to.status)
            assertTrue(vm.showMoveTableDialog().value)
            vm.confirmMoveTable()
            SignedIn.await { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            val after = runBlocking { tables.getTableList(shopId, listOf(from.table_id, to.table_id)) }.getOrThrow().items!!.associateBy { it.table_id }
            // Pairs the origin's status with the target's order list, so one assertion covers both
            // sides of the move.
            assertEquals("empty" to listOf(orderId), after[from.table_id]!!.status to after[to.table_id]!!.order_ids)
        } finally {
            // Runs even when an assertion fails, so the created order is always cancelled.
            runBlocking { orderApi.cancelOrder(mapOf("shop_id" to shopId, "order_id" to orderId, "reason" to "test")) }
        }
    }

    /** Runs the main looper, its clock moving on so that Compose draws frames, until [done] holds (the table list can take a while). */
    private fun until(done: () -> Boolean) {
        // A 30-second wall-clock limit; once it passes, check throws IllegalStateException("timed
        // out").
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idleFor moves the looper's clock on by 100 ms and runs what is then due, which lets
            // Compose frame callbacks fire. The short real sleep gives background network and
            // paging threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
