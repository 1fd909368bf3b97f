/*
 * Creates a guest call by posting straight to the backend that BackendStandIn starts. The call is
 * then read and handled through CallServiceRepository and CallServiceViewModel, both built on
 * HttpClients.retrofit. The second test only builds CallServiceActivity after ARouterApp is set
 * up, and checks that its CallServiceFragment is present again and resumed after the activity is
 * recreated.
 */
package com.fensaren.phone_manage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ShopApi
import app.user.api.UserPermissionApi
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.phone_manage.call_service.activity.CallServiceActivity
import com.fensaren.phone_manage.call_service.fragment.CallServiceFragment
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.BackendStandIn
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** A guest's call from a table is listed as unhandled; handling it in the call-waiter screen clears it. The screen survives a rotation. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class CallServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun callFromTable(tableId: String) {
        // The value returned by BackendStandIn.start is the base of the request URL, and the
        // call-waiter create path is appended to it.
        val c = URL(BackendStandIn.start() + "o2oms/dishes_table/v2/call_waiter_record/create").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write("""{"table_id":"$tableId","request_option":"Water"}""".toByteArray()) }
        // check throws IllegalStateException on any status other than 200, which fails the test
        // before the list is read.
        check(c.responseCode == 200)
    }

    @Test
    fun handledCallLeavesTheUnhandledList() {
        val shopId = SignedIn.login(app).user.shopId
        callFromTable("t-2")
        val repo = CallServiceRepository(HttpClients.retrofit.create(ShopApi::class.java))
        // first throws if no unhandled record belongs to table t-2, so the call must be listed
        // before it can be handled.
        val call = runBlocking { repo.getCallServiceRecordUnhandledList(shopId) }.getOrThrow().first { it.table_id == "t-2" }
        val vm = CallServiceViewModel(repo, UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)))
        vm.handle(call.record_id)
        // handle does not finish before it returns, so the test polls the unhandled list until the
        // record is gone.
        SignedIn.await { runBlocking { repo.getCallServiceRecordUnhandledList(shopId) }.getOrThrow().none { it.record_id == call.record_id } }
        // The shop's call-service entry config must also read true.
        assertTrue(runBlocking { repo.getCallServiceEntryConfig(shopId) }.getOrThrow())
        assertFalse(runBlocking { repo.getCallServiceRecordUnhandledList(shopId) }.getOrThrow().any { it.record_id == call.record_id })
    }

    @Test
    fun callScreenComesBackAfterARotation() {
        SignedIn.login(app)
        ARouterApp.use(app)
        val screen = Robolectric.buildActivity(CallServiceActivity::class.java).setup()
        SignedIn.await { screen.get().supportFragmentManager.fragments.any { it is CallServiceFragment } }
        // recreate destroys and rebuilds the activity as a configuration change would. The
        // fragment must come back and reach the resumed state.
        screen.recreate()
        SignedIn.await { screen.get().supportFragmentManager.fragments.any { it is CallServiceFragment && it.isResumed } }
    }
}
