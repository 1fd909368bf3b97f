/*
 * Drives EmailReportSettingViewModel against the server that HttpClients points to, then reads the
 * saved setting back through the same ReportRepository. After signing in and waiting for the page
 * to load, it replaces the daily address list, turns monthly off and saves twice. The first save
 * has to be refused because of the malformed second address. Only after that row is removed does
 * the save go through and finish the activity, and only then is the server's copy read.
 */
package com.fensaren.phone_report.setting

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ReportApi
import app.user.api.UserPermissionApi
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import com.fensaren.project_common.net.HttpClients
import emailsettings.getDailySetting
import emailsettings.getMonthlySetting
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The daily report goes to the addresses entered, the monthly one is turned off; an invalid address is refused; the settings are kept at the stand-in. */
@RunWith(RobolectricTestRunner::class)
class EmailReportSettingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun emailReportSettingsSaveAtTheStandIn() {
        SignedIn.login(app)
        val reports = ReportRepository(app, HttpClients.retrofit.create(ReportApi::class.java))
        val vm = EmailReportSettingViewModel(reports, UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)))
        vm.initPage()
        SignedIn.await { vm.loadState.value == LoadState.Completed }
        // The timestamp makes the address different on each run, so the assertion below can only
        // pass if this run's save reached the server.
        val daily = "owner.${System.currentTimeMillis()}@example.com"
        vm.dailyEmails.clear()
        vm.dailyEmails.addAll(listOf(vm.newEmailItem().apply { email.value = daily }, vm.newEmailItem().apply { email.value = "not-an-address" }))
        vm.monthlyEnabled.value = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        vm.saveConfig(activity)
        // The refused save flags the bad row at index 1; the activity is not expected to finish at
        // this point.
        assertTrue(vm.dailyEmails[1].isShowErrorTips.value)
        vm.dailyEmails.removeAt(1)
        vm.saveConfig(activity)
        SignedIn.await { activity.isFinishing }

        // getOrThrow turns a failed fetch into a test failure before any field is checked.
        val saved = runBlocking { reports.getMultiEmailSendSetting("shop-1") }.getOrThrow()
        assertEquals(listOf(daily), saved.getDailySetting()!!.emails)
        assertTrue(saved.getDailySetting()!!.is_turn_on!!)
        assertFalse(saved.getMonthlySetting()!!.is_turn_on!!)
    }
}
