package com.fensaren.phone_report.setting

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** The report settings screen, opened by its route as the settings page opens it, leads to the email report settings. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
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
            assertEquals(EmailReportSettingActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
    }
}
