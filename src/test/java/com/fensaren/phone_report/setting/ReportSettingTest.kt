package com.fensaren.phone_report.setting

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fensaren.phone_report.R
import com.fensaren.phone_report.setting.activity.EmailReportSettingActivity
import com.fensaren.phone_report.setting.activity.ReportSettingActivity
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
import router.RouteNavigator

/** The report settings screen, opened by its route as the settings page opens it, leads to the email report settings, which are drawn and saved with the addresses typed in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"], qualifiers = "h1000dp")
class ReportSettingTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun reportSettingOpensTheEmailReportSetting() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        RouteNavigator.navigate("/phone_report/report_setting")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ReportSettingActivity::class.java.name, intent.component?.className)
        ActivityScenario.launch<Activity>(intent).use {
            compose.onNodeWithText(app.getString(R.string.report_email_setting)).performClick()
        }
        val email = shadowOf(app).nextStartedActivity
        assertEquals(EmailReportSettingActivity::class.java.name, email?.component?.className)
        // the email report settings screen is drawn with its loaded settings, and its save button saves them and closes it
        ActivityScenario.launch<Activity>(email).use { scenario ->
            lateinit var screen: Activity
            scenario.onActivity { screen = it }
            // the screen is tall enough (h1000dp) for both report groups' address fields
            // a collection keeps the nodes of its first fetch, so each try asks anew
            compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
            repeat(2) { compose.onAllNodes(hasSetTextAction())[it].performTextInput("owner@example.com") }
            compose.onNodeWithText(app.getString(R.string.common_save)).performClick()
            SignedIn.await { screen.isFinishing }
        }
    }
}
