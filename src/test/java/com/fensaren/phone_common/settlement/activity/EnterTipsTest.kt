/*
 * Follows a tip from entry into its batch across two screens. EnterTipsViewModel lists the open
 * shift's card payments without a tip, takes the edited amount, and on submit starts the next
 * screen. That screen's intent is caught from the shadow application and used to build
 * SaveEditTipsPreviewActivity, whose view model saves the tip. The unsettled transactions queried
 * for the device must then carry it.
 */
package com.fensaren.phone_common.settlement.activity

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.fensaren.data.change_schedule.model.RecordsModel
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import com.fensaren.phone_common.settlement.view_model.SaveEditTipsPreviewViewModel
import harness.ARouterApp
import harness.SettlementSession
import harness.ShadowARouterClassUtils
import harness.ShopSession
import harness.SignedIn.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A card payment of the open shift listed on the enter-tips screen as without a tip; a tip keyed in for it, reviewed on the
 * save-tips screen and saved: the enter-tips screen shows all tips again and the payment goes into its batch with the tip.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class EnterTipsTest {
    @Test
    fun aTipEnteredAfterACardPaymentIsSavedIntoTheBatch() {
        val schedule = SettlementSession.openShift()
        ARouterApp.use(ShopSession.app)
        // The device id is unique on each run, so the query at the end sees only this test's
        // payment.
        val device = "tips-" + System.nanoTime()
        val (checkout, _) = ShopSession.payCard(ShopSession.placeOrder(1), device)

        val enter = Robolectric.buildActivity(EnterTipsActivity::class.java).setup().get()
        val tips = ViewModelProvider(enter)[EnterTipsViewModel::class.java]
        var payment: RecordsModel? = null
        // The paged snapshot is polled until the payment with this checkout id shows up, and the
        // match is kept in payment.
        await { tips.getUnenteredRecordsItems()?.itemSnapshotList?.items?.find { it.checkout_record_id == checkout }?.also { payment = it } != null }
        tips.setSelectedRecord(payment)
        // The selected record gets a card tip of 300.
        tips.editTips("card", 300L)
        tips.submitEditedTips()
        var next: Intent? = null
        // Started intents are drained one by one until the sequence ends at null, and the first
        // one that names a component is the preview screen.
        await { generateSequence { shadowOf(ShopSession.app).nextStartedActivity }.firstOrNull { it.component != null }?.also { next = it } != null }

        val preview = Robolectric.buildActivity(SaveEditTipsPreviewActivity::class.java, next).setup().get()
        val save = ViewModelProvider(preview)[SaveEditTipsPreviewViewModel::class.java]
        // Exactly one edit must reach the preview, pairing this checkout with 300.
        assertEquals(listOf(checkout to 300L), save.editTips.map { it.checkoutRecordId to it.amount })
        save.confirmSave(preview)
        // The save both finishes the preview and switches the enter-tips screen back to its all
        // tab, and the wait needs both.
        await { preview.isFinishing && tips.selectedTabName.value == "enter_tips_tab_name_all" }
        val unsettled = runBlocking { schedule.queryUnSettledTransactionList(ShopSession.shopId, 0, 0, device, true) }.getOrThrow()
        // single() holds because the unique device id leaves just this payment unsettled for it.
        assertEquals(300L, unsettled.items!!.single().tips)
    }
}
