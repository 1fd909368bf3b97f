/*
 * Checks two paging sources against the shift API after a signed-in login. The cash-drawer source
 * is compared with a single four-item page of the same records, to catch a next key that counts
 * pages instead of items. The category source only has to return a page.
 */
package com.fensaren.data.change_schedule

import android.app.Application
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.test.core.app.ApplicationProvider
import app.shiftsettlement.api.ShiftSettlementApi
import cashdrawer.api.CashDrawerApi
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.paging.CashDrawerOperateRecodeListPagingSource
import com.fensaren.data.change_schedule.paging.CategoryListPagingSource
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shift's paged records: cash drawer operations go on after a first load of several pages without repeating, and category sales load. */
@RunWith(RobolectricTestRunner::class)
class ShiftPagingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The API is created lazily, on first use, which comes after the login in each test.
     */
    private val api by lazy { HttpClients.retrofit.create(ShiftSettlementApi::class.java) }

    @Test
    fun cashDrawerRecordsAfterALargerFirstLoadDoNotRepeat() = runBlocking {
        SignedIn.login(app)
        val drawer = HttpClients.retrofit.create(CashDrawerApi::class.java)
        (1..4).forEach { drawer.operateCashDrawer(mapOf("operation_type" to "pay_in", "amount" to it * 100)) }
        // One page of four gives the reference order that the paged loads must reproduce.
        val all = api.queryCashDrawerOperations(CashDrawerOperateRecodeRequestModel(page_size = 4)).data!!.items
        // as a Pager with pages of one loads: three pages first, then one
        val source = CashDrawerOperateRecodeListPagingSource(api, CashDrawerOperateRecodeRequestModel(page_size = 1))
        // A Pager's first load asks for three times the page size, so the refresh loads three
        // items with a page size of one.
        val first = source.load(LoadParams.Refresh(null, 3, false)) as LoadResult.Page
        // The append must start after the third item. A key that advanced by one page would repeat
        // items.
        val next = source.load(LoadParams.Append(first.nextKey!!, 1, false)) as LoadResult.Page
        // The two loads must equal the reference list exactly: same order, no gaps, no repeats.
        assertEquals(all, first.data + next.data)
    }

    @Test
    fun categorySalesLoad() = runBlocking {
        val shopId = SignedIn.login(app).user.shopId
        // The request is a property set on the source before `load`, which reads it.
        val source = CategoryListPagingSource(api).apply { request = DishesStatisticsRequestModel(shopId = shopId, shiftId = "shift-1") }
        assertTrue(source.load(LoadParams.Refresh(null, 20, false)) is LoadResult.Page)
    }
}
