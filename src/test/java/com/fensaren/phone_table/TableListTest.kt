/*
 * Opens TableListActivity, takes the view model of its only TableFragment and, once loading has
 * completed, reads the items its paging data presents. All five seeded table numbers have to
 * appear. Each one's status has to equal what TableRepository.getTableList returns for the same
 * ids fetched on their own.
 */
package com.fensaren.phone_table

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table.activity.TableListActivity
import com.fensaren.phone_table.table.fragment.TableFragment
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import harness.presented
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tableapi.TableApi

/** The table list screen lists the shop's seeded tables, each with the state the stand-in keeps for it. */
@RunWith(RobolectricTestRunner::class)
class TableListTest {
    @Test
    fun tableListShowsTheSeededTablesWithTheirState() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val shopId = SignedIn.login(app).user.shopId
        val screen = Robolectric.buildActivity(TableListActivity::class.java).setup()
        // single() fails the test unless exactly one TableFragment is attached after setup.
        val vm = screen.get().supportFragmentManager.fragments.filterIsInstance<TableFragment>().single().viewModel
        SignedIn.await { vm.loadState.value == LoadState.Completed && vm.getPagingData() != null }
        // shown is called anew on every await pass, so later checks see pages loaded since the
        // previous one.
        val shown = presented(vm.viewModelScope, vm.getPagingData()!!)
        val seeded = listOf("A1", "A2", "B1", "B2", "B3")
        SignedIn.await { shown().map { it.table_num }.containsAll(seeded) }

        val listed = shown().filter { it.table_num in seeded }
        val states = runBlocking { TableRepository(HttpClients.retrofit.create(TableApi::class.java)).getTableList(shopId, listed.map { it.table_id }) }
            .getOrThrow().items!!.associate { it.table_num to it.status }
        assertEquals(states, listed.associate { it.table_num to it.status })
        // Ends the activity's lifecycle so the screen does not outlive the test.
        screen.pause().stop().destroy()
    }
}
