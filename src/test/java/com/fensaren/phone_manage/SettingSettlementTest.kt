/*
 * Uses an empty Compose rule, so its finders search whichever screen ActivityScenario has
 * launched. The settings screen is launched from the intent that RoutePaths.settingRoute starts.
 * Four labels are clicked in turn, and each is checked against the class of the activity it
 * starts. The batch settlement intent is kept and launched on its own. Inside it, the test presses
 * end batch, confirms, waits for Done and opens the history through More, waiting on Compose text
 * at every step.
 */
package com.fensaren.phone_manage

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.shiftsettlement.api.ShiftSettlementApi
import app.navigation2.RoutePaths
import com.fensaren.project_common.net.HttpClients
import com.pax.poslinksemiintegration.Terminal
import harness.ARouterApp
import harness.SettlementSession
import harness.ShadowARouterClassUtils
import harness.ShopSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The settings page, opened from the main screen's tab route, opens the batch settlement, its records, the auto settlement setting and the tips entry.
 * The batch settlement settles a card payment taken on the PAX terminal, and its "More" opens that terminal's settlement history, which lists it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class SettingSettlementTest {
    /**
     * The empty rule launches no activity of its own. It finds the Compose content of the screen
     * that ActivityScenario starts.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun settingsOpenTheSettlementScreens() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SettlementSession.openShift()
        val (_, amount) = ShopSession.payCard(ShopSession.placeOrder(1), Terminal.SERIAL_NUMBER)
        // The short pause keeps the shift's end time after the payment's time.
        Thread.sleep(5)
        runBlocking { HttpClients.retrofit.create(ShiftSettlementApi::class.java).endShift(mapOf("shop_id" to ShopSession.shopId)) } // the batch is the ended shifts'
        ARouterApp.use(app)
        RoutePaths.settingRoute()
        lateinit var settlement: Intent
        // The settings screen is started from the intent that settingRoute queued on the
        // application.
        ActivityScenario.launch<Activity>(shadowOf(app).nextStartedActivity).use {
            mapOf(R.string.end_batch_settlement to "SettlementActivity", R.string.settlement_settlement_record to "SettlementRecordActivity",
                R.string.settlement_auto_settlement to "SettlementSettingActivity", R.string.end_tips_entry to "EnterTipsActivity").forEach { (label, screen) ->
                compose.onNodeWithText(app.getString(label)).performSemanticsAction(SemanticsActions.OnClick)
                val started = shadowOf(app).nextStartedActivity
                assertEquals("com.fensaren.phone_common.settlement.activity.$screen", started?.component?.className)
                // Keeps the batch settlement intent so it can be launched after the settings
                // screen has closed.
                if (label == R.string.end_batch_settlement) settlement = started
            }
        }
        fun awaitText(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        // Taps the first node showing that text that is both clickable and enabled, which skips
        // plain labels carrying the same words.
        fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        ActivityScenario.launch<Activity>(settlement).use {
            val endBatch = app.getString(R.string.end_batch_settlement)
            // Waits for the end-batch label on a clickable, enabled node, not just for the label,
            // before tapping it.
            compose.waitUntil(15_000) { compose.onAllNodes(hasText(endBatch) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            tap(endBatch)
            awaitText(app.getString(R.string.common_confirm))
            tap(app.getString(R.string.common_confirm))
            // Done is the status message the batch close shows on success, as
            // SettlementViewModelTest also checks.
            awaitText("Done")
            tap(app.getString(R.string.common_more))
            val history = shadowOf(app).nextStartedActivity
            // The history intent must open SettlementHistoryActivity and carry the terminal's
            // serial as its device_sn extra.
            assertEquals("com.fensaren.phone_common.settlement.activity.SettlementHistoryActivity" to Terminal.SERIAL_NUMBER,
                history?.component?.className to history?.getStringExtra("device_sn"))
            ActivityScenario.launch<Activity>(history).use {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the page shows its list after a wait of 1.5 s
                // The history row shows the serial and the settled label separated by two spaces.
                awaitText("${Terminal.SERIAL_NUMBER}  ${app.getString(R.string.settlement_settled)}")
                awaitText(amount.toString())
            }
        }
    }
}
