/*
 * Drives DeJaVooSettlementViewModel against a shop opened by SettlementSession. The payments are
 * made and the tip is written through the schedule's updateEnterTips before the view model is
 * built, so the view model's first load already holds both payments. State is checked by polling
 * with await, not by waiting on the view model's coroutines. At the end, the same schedule's api
 * reads back the batch record for the device.
 */
package com.fensaren.phone_common.settlement.view_model

import com.fensaren.phone_common.model.LoadState
import harness.SettlementSession
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Two card payments on a terminal, a tip entered on one of them, then the terminal's batch: the
 * batch settles both payments with the tip, and they leave the unsettled list.
 */
@RunWith(RobolectricTestRunner::class)
class DeJaVooSettlementViewModelTest {

    @Test
    fun cardPaymentsAndTheirTipsAreSettledInOneBatch() {
        val schedule = SettlementSession.openShift()
        // The nanosecond suffix gives this run its own device id, so the device filters below
        // count only these two payments.
        val device = "dejavoo-" + System.nanoTime()
        val (first, a1) = ShopSession.payCard(ShopSession.placeOrder(1), device)
        val (_, a2) = ShopSession.payCard(ShopSession.placeOrder(2), device)
        // Adds a tip of 300 to the first payment only, so the second payment should show no tip.
        assertTrue(runBlocking { schedule.updateEnterTips(ShopSession.shopId, listOf(mutableMapOf("checkout_record_id" to first, "payment_method" to "card", "amount" to 300L))) }.isSuccess)

        val vm = SettlementSession.viewModel(::DeJaVooSettlementViewModel)
        vm.initPage()
        await { vm.loadState.value == LoadState.Completed }
        val mine = vm.unsettledTransactions.filter { it.device_id == device }
        assertEquals(listOf(a1, a2), mine.map { it.amount })
        assertEquals(300L, mine[0].tips)

        vm.endBatch(false)
        await { vm.statusMessage.value.isNotEmpty() }
        assertTrue(vm.statusMessage.value, vm.statusMessage.value.contains("$device: success"))
        await { vm.unsettledTransactions.none { it.device_id == device } }
        val batch = runBlocking { schedule.api.listThirdPartySettleRecords(mapOf("shop_id" to ShopSession.shopId, "device_id" to device)) }
        // The single batch amount is both payments plus the tip. For example, a1 = 1000 and a2 =
        // 2000 give 3300.
        assertEquals(a1 + a2 + 300L, batch.data!!.items.single().amount)
    }
}
