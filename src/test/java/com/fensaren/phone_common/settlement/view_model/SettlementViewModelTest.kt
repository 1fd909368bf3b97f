/*
 * Runs the PAX settlement path against the shop that SettlementSession opens. A card payment is
 * made with the terminal's serial number as its device id, and the shift is ended through
 * ShiftSettlementApi. After that, SettlementViewModel is built and loaded. The test replays the
 * payment on the terminal through the view model's paxRepository and then closes the batch.
 * phoneBatchClose is called directly after the confirm dialog has shown and been hidden, so the
 * dialog's own button is never pressed.
 */
package com.fensaren.phone_common.settlement.view_model

import android.app.Activity
import app.shiftsettlement.api.ShiftSettlementApi
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.HttpClients
import com.pax.poslinksemiintegration.Terminal
import harness.SettlementSession
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A card payment taken on the PAX terminal during a shift, the shift ended, then the end-batch button: the terminal closes its batch,
 * the backend records it as settled, and the payment leaves the unsettled list.
 */
@RunWith(RobolectricTestRunner::class)
class SettlementViewModelTest {

    @Test
    fun aCardPaymentIsSettledInTheTerminalsBatch() {
        val schedule = SettlementSession.openShift()
        val sn = Terminal.SERIAL_NUMBER
        val (_, amount) = ShopSession.payCard(ShopSession.placeOrder(1), sn)
        // The short pause keeps the shift's end time after the payment's time.
        Thread.sleep(5)
        runBlocking { HttpClients.retrofit.create(ShiftSettlementApi::class.java).endShift(mapOf("shop_id" to ShopSession.shopId)) }

        val vm = SettlementSession.viewModel(::SettlementViewModel)
        vm.initPage()
        await { vm.loadState.value == LoadState.Completed }
        assertEquals(sn, vm.serialNumber.value)
        // Sends a credit request for the same amount through the view model's paxRepository, and
        // it must succeed before the batch is closed.
        assertTrue(runBlocking { vm.paxRepository.doCreditRequestForTransaction("01", "1", amount.toString()) }.isSuccess)
        assertTrue(vm.unSettledTransactions.any { it.device_id == sn && it.amount == amount })
        // Adds up every unsettled amount on this terminal, counting a missing amount as 0. The
        // batch record below must equal this sum.
        val unsettled = vm.unSettledTransactions.filter { it.device_id == sn }.sumOf { it.amount ?: 0L }

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        vm.clickBatchSettlement(activity)
        await { vm.confirmDialogVisible.value }
        vm.confirmDialogVisible.value = false
        // phoneBatchClose suspends, so runBlocking waits for the close to finish and the checks
        // after it need no polling.
        runBlocking { vm.phoneBatchClose(activity) }
        assertEquals("Done", vm.statusMessage.value)
        assertTrue(vm.unSettledTransactions.none { it.device_id == sn })
        val batch = runBlocking { schedule.api.listThirdPartySettleRecords(mapOf("shop_id" to ShopSession.shopId, "device_id" to sn)) }.data!!.items.first()
        // The batch record must be marked success, with manual as its third-party method.
        assertEquals(listOf("success", "manual"), listOf(batch.status, batch.thirdPartyMethod))
        assertEquals(unsettled, batch.amount)
    }
}
