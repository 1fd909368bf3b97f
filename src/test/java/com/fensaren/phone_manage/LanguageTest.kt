/*
 * Drives LanguageActivity through Screen.tap and then checks two places where the choice shows:
 * LanguagePreference and the language that LanguageUtils reports as applied. Each step waits on
 * LanguageUtils.getAppContextLanguage, because the switch can land after the tap returns.
 */
package com.fensaren.phone_manage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.phone_manage.language.activity.LanguageActivity
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import preference.LanguagePreference

/** A language picked on the language screen is kept and applied to the app; the device language undoes it. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun chosenLanguageIsKeptAndApplied() {
        SignedIn.login(app)
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        SignedIn.await { "中文" in Screen.texts(activity) }
        Screen.tap(activity, "中文")
        SignedIn.await { LanguageUtils.getAppContextLanguage().language == "zh" }
        assertEquals("zh", LanguagePreference(app).getLanguage())
        assertEquals("zh", LanguageUtils.getAppliedLanguage().language)
        Screen.tap(activity, app.getString(R.string.manage_language_system))
        SignedIn.await { LanguageUtils.getAppContextLanguage().language != "zh" }
        // Choosing the device language clears the saved preference to an empty string and leaves
        // no language applied.
        assertEquals("", LanguagePreference(app).getLanguage())
        assertFalse(LanguageUtils.isAppliedLanguage())
    }
}
