/*
 * Checks table listings directly through TableListPagingSource and TableRepository, with no screen
 * involved. tables() loads one refresh page of up to 50 tables, using the query parameters that
 * repo.build produces. placeOrderOnEmptyTable creates an order on the first empty table and
 * records its id in placed. The @After method cancels every recorded order after each test.
 */
package com.fensaren.phone_table

import android.app.Application
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import app.data.api.OrderApi
import app.table.query.build
import com.fensaren.data.table.data_source.TableListPagingSource
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tableapi.TableApi

/**
 * The table map lists the seeded tables page by page as TableViewModel asks for them; a table takes its
 * status from the order placed on it, and changing the order's table moves that status.
 */
@RunWith(RobolectricTestRunner::class)
class TableMapTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test, so these initialisers sign in again before every
     * test's first request.
     */
    private val shopId = SignedIn.login(app).user.shopId
    private val repo = TableRepository(HttpClients.retrofit.create(TableApi::class.java))
    private val orderApi = HttpClients.retrofit.create(OrderApi::class.java)
    private val placed = mutableListOf<String>()

    @After
    fun cancelPlacedOrders() = runBlocking { placed.forEach { orderApi.cancelOrder(mapOf("shop_id" to shopId, "order_id" to it, "reason" to "test")) } }

    private fun tables(): List<TableListItemModel> = runBlocking {
        val params = repo.build(shopId, needTableOrderAmount = true).toMutableMap()
        // A refresh with key null asks for the first page, at load size 50 with placeholders off.
        // The cast below fails the test if the source returns an error result instead of a Page.
        val page = TableListPagingSource(repo.tableApi, params, 50, null).load(PagingSource.LoadParams.Refresh(null, 50, false))
        (page as PagingSource.LoadResult.Page).data
    }

    private fun placeOrderOnEmptyTable(): Pair<TableListItemModel, String> = runBlocking {
        val table = tables().first { it.status == "empty" }
        val created = orderApi.createPosOrder(mapOf("shop_id" to shopId, "table_id" to table.table_id,
            "type" to "dine_in", "number_of_diners" to 2, "dishes_items" to listOf(mapOf("sku_id" to "sku-1", "quantity" to 1))))
        // The id goes into placed before any assertion runs, so the order is cancelled even when
        // the test fails.
        table to created.data!!.order_id!!.also { placed += it }
    }

    @Test
    fun tablesShowTheStatusOfTheirOrders() {
        assertTrue(tables().map { it.table_num }.containsAll(listOf("A1", "A2", "B1")))
        val (table, orderId) = placeOrderOnEmptyTable()
        val shown = tables().first { it.table_id == table.table_id }
        assertEquals("to_pay", shown.status)
        assertEquals(orderId, shown.order_ids!!.last())
        assertTrue(shown.unpaid_amount > 0)
        assertTrue(shown.use_duration < 60) // seconds, as the table card reads it
    }

    @Test
    fun orderMovesToAnotherTable() = runBlocking {
        val (from, orderId) = placeOrderOnEmptyTable()
        val to = tables().first { it.status == "empty" }
        // getOrThrow makes a failed move fail the test before the listing is read.
        repo.changeTable(shopId, orderId, to.table_id).getOrThrow()
        val after = repo.getTableList(shopId, listOf(from.table_id, to.table_id)).getOrThrow().items!!.associateBy { it.table_id }
        // Reading both ids in one call checks that the origin is free again and that the order is
        // the only one on the target.
        assertEquals("empty", after[from.table_id]!!.status)
        assertEquals(listOf(orderId), after[to.table_id]!!.order_ids)
    }
}
