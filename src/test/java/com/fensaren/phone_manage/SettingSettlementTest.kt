package com.fensaren.phone_manage

import android.app.Activity
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.navigation2.RoutePaths
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings page, opened from the main screen's tab route, opens the batch settlement, its records, the auto settlement setting and the tips entry. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class SettingSettlementTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun settingsOpenTheSettlementScreens() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        RoutePaths.settingRoute()
        ActivityScenario.launch<Activity>(shadowOf(app).nextStartedActivity).use {
            mapOf(R.string.end_batch_settlement to "SettlementActivity", R.string.settlement_settlement_record to "SettlementRecordActivity",
                R.string.settlement_auto_settlement to "SettlementSettingActivity", R.string.end_tips_entry to "EnterTipsActivity").forEach { (label, screen) ->
                compose.onNodeWithText(app.getString(label)).performSemanticsAction(SemanticsActions.OnClick)
                assertEquals("com.fensaren.phone_common.settlement.activity.$screen", shadowOf(app).nextStartedActivity?.component?.className)
            }
        }
    }
}
