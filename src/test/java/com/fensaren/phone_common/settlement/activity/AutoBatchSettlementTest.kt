package com.fensaren.phone_common.settlement.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.cache2.CoroutineJobHolder
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.settlement.view_model.SettlementHistoryViewModel
import com.fensaren.phone_common.settlement.view_model.SettlementRecordViewModel
import com.fensaren.phone_common.settlement.view_model.SettlementSettingViewModel
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel
import com.pax.poslinksemiintegration.Terminal
import harness.SettlementSession
import harness.ShopSession
import harness.SignedIn
import harness.SignedIn.await
import harness.presented
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The auto batch turned on in the settlement settings; the main screen's settlement view model reads the setting at its start
 * and runs no batch before its set minute; set to the current minute, it closes the PAX terminal's batch with its card payments; the settlement history lists the payment as settled, and the
 * settlement records list that batch first, as automatic.
 */
@RunWith(RobolectricTestRunner::class)
class AutoBatchSettlementTest {
    @Test
    fun theAutoBatchTurnedOnInTheSettingsIsListedInTheHistoryAndRecords() {
        val schedule = SettlementSession.openShift()
        val sn = Terminal.SERIAL_NUMBER
        val (checkout, _) = ShopSession.payCard(ShopSession.placeOrder(1), sn)
        val unsettled = runBlocking { schedule.queryUnSettledTransactionList(ShopSession.shopId, 0, 0, sn, true) }.getOrThrow().items!!.sumOf { it.amount ?: 0L }

        val settings = ViewModelProvider(Robolectric.buildActivity(SettlementSettingActivity::class.java).setup().get())[SettlementSettingViewModel::class.java]
        await { settings.loadState.value == LoadState.Completed }
        val minute = SimpleDateFormat("HH:mm", Locale.getDefault())
        // set to an hour from now, the main screen's start runs no batch
        settings.save(true, minute.format(Date(System.currentTimeMillis() + 3_600_000)))
        settings.saveAutoBatchSettlementSettingModel()
        val main = SettlementSession.viewModel(::SettlementViewModel)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        main.initAutoBatchSettlement(activity)
        await { CoroutineJobHolder.job?.isActive == true }
        SignedIn.settle()
        assertEquals("", main.statusMessage.value)

        // set to this minute (with time left in it), the next start runs it in its first pass
        await { Calendar.getInstance().get(Calendar.SECOND) < 55 }
        val now = minute.format(Date())
        settings.save(true, now)
        settings.saveAutoBatchSettlementSettingModel()
        main.initAutoBatchSettlement(activity)
        await { main.statusMessage.value == "Done" }
        assertEquals(now, main.autoBatchSetting.value!!.time)
        // turned off again and its minute loop ended, for the tests after this one
        settings.save(false, now)
        CoroutineJobHolder.job?.cancel()

        val history = Robolectric.buildActivity(SettlementHistoryActivity::class.java, Intent().putExtra("device_sn", sn)).setup().get()
        val settled = ViewModelProvider(history)[SettlementHistoryViewModel::class.java]
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await { settled.loadState.value == LoadState.Completed }
        val settledShown = presented(history.lifecycleScope, settled.pagingDataFlow!!)
        await { settledShown().any { it.checkout_record_id == checkout } }

        val records = Robolectric.buildActivity(SettlementRecordActivity::class.java).setup().get()
        val list = ViewModelProvider(records)[SettlementRecordViewModel::class.java]
        await { list.pagingDataFlow != null }
        val shown = presented(records.lifecycleScope, list.pagingDataFlow!!)
        await { shown().isNotEmpty() }
        val batch = shown().first()
        assertEquals(listOf(sn, "auto", "success"), listOf(batch.deviceId, batch.thirdPartyMethod, batch.status))
        assertEquals(unsettled, batch.amount)
    }
}
