/*
 * Drives ReportSendEmailViewModel for a one-day period ending now. An address without a domain
 * suffix must set the error message to the report_enter_correct_e_mail string. A full address must
 * produce save_success, and saving the same config again must produce a toast event instead.
 */
package com.fensaren.phone_report.email

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ReportApi
import app.user.api.UserPermissionApi
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_report.R
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel
import harness.SignedIn
import com.fensaren.project_common.net.HttpClients
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A report is sent to the address entered; an invalid address is refused, and the same period is not sent twice. */
@RunWith(RobolectricTestRunner::class)
class ReportSendEmailTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun reportIsSentOncePerPeriod() {
        SignedIn.login(app)
        val vm = ReportSendEmailViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ReportRepository(app, HttpClients.retrofit.create(ReportApi::class.java)))
        val end = System.currentTimeMillis()
        // 86_400_000 ms is 24 hours, so the period runs from a day ago to now.
        vm.initPage(app, null, null, null, "shop-1", "", end - 86_400_000, end)
        // The test waits a fixed second past this point, giving the loading started by initPage
        // time to finish before the email is set.
        val loaded = System.currentTimeMillis() + 1_000
        SignedIn.await { System.currentTimeMillis() > loaded }
        vm.setEmail("owner@example")
        vm.saveConfig()
        assertEquals(app.getString(R.string.report_enter_correct_e_mail), vm.getErrorMessageState().value)
        vm.setEmail("owner@example.com")
        vm.saveConfig()
        SignedIn.await { vm.getEvents().value?.event == "save_success" }
        // The repeat save keeps the same period and address; the earlier save_success is still in
        // events, so the next await passes only once a toast replaces it.
        vm.saveConfig()
        SignedIn.await { vm.getEvents().value?.event == "toast" }
    }
}
