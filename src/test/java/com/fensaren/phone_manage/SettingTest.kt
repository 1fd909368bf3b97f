/*
 * Drives SettingViewModel against repositories built on the shared HttpClients retrofit, after
 * SignedIn.login has set up the session. The local loaded() helper builds a fresh view model and
 * blocks until loadShopVersion has filled versionName, so every read of versionName, expireDate
 * and expired comes after that load. The test then rewrites the global MobConfig
 * expiration_reminder entry and restores it in a finally block. Last, it toggles the notification
 * sound and checks both the shared SettingEvent.notificationSoundState and the value stored in
 * AppCache.
 */
package com.fensaren.phone_manage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.config.MobConfig
import app.format.TimezoneDateManager
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.manage.view_model.SettingViewModel
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import setting.event.SettingEvent
import com.fensaren.project_common.cache.AppCache
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings hub shows the shop's plan and its expiry date from the stand-in; within the reminder's days it counts as expiring; the new-order sound switch is kept on the device. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun settingsHubShowsThePlanAndKeepsTheSound() {
        SignedIn.login(app)
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        // Each call builds a new view model, so the reminder check below runs on a fresh load
        // rather than on the state vm already holds.
        fun loaded() = SettingViewModel(LoginRepository(Api3Provider().dataService3, app),
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), shops).apply {
            loadShopVersion()
            SignedIn.await { versionName.value.isNotEmpty() }
        }
        // The plan is read straight from the repository, so the expected date below is formatted
        // from the same expire_at the view model received; single() fails unless there is exactly
        // one item.
        val plan = runBlocking { shops.getShopVersion("shop-1") }.getOrThrow().items!!.single()
        val vm = loaded()
        assertEquals("pro", vm.versionName.value)
        assertEquals(TimezoneDateManager.formatMillis(plan.expire_at.toLong(), "yyyy-MM-dd"), vm.expireDate.value)
        assertFalse(vm.expired.value)

        val reminder = MobConfig.configData["expiration_reminder"]
        // Whole days left, truncated by integer division: 10.5 days' worth of milliseconds gives
        // 10.
        val daysLeft = (plan.expire_at.toLong() - System.currentTimeMillis()) / 86_400_000
        try {
            // A window of daysLeft + 2, for example 12 when 10 days are left, puts the plan inside
            // it, so the fresh load below must report expired.
            MobConfig.configData["expiration_reminder"] = arrayListOf(mapOf("state" to 2, "left_expiration_days" to daysLeft + 2))
            assertTrue(loaded().expired.value)
        } finally {
            // MobConfig.configData is shared by every test, so the earlier entry is put back, or
            // removed if there was none, even when the assertion fails.
            if (reminder == null) MobConfig.configData.remove("expiration_reminder") else MobConfig.configData["expiration_reminder"] = reminder
        }

        val sound = SettingEvent.notificationSoundState
        // Reads the persisted flag on each call, falling back to true when nothing is stored yet.
        val stored = { runBlocking { AppCache.getBool(app, "notification_sound", true) } }
        val on = stored()
        // each switch is awaited until both shown and stored, so that no read below meets a write still on its way
        vm.notificationSoundSwitcherClick(app)
        SignedIn.await { sound.value == !on && stored() == !on }
        // Resetting only the shared state, not storage, makes the next initPage prove that it
        // reads the flag back, because only a load from AppCache can turn it to !on again.
        sound.value = on
        loaded().initPage(app)
        SignedIn.await { sound.value == !on }
        // The second click undoes the first, leaving both the shared state and AppCache as they
        // were before the test.
        vm.notificationSoundSwitcherClick(app)
        SignedIn.await { sound.value == on && stored() == on }
        assertEquals(on, sound.value)
    }
}
