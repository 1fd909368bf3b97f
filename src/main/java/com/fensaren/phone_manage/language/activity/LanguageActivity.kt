/*
 * Hosts the language screen by rendering LanguagePage. When the page reports a choice, the
 * activity saves it in LanguagePreference and applies it through LanguageUtils. Any value other
 * than "system" is used as the language code for a new Locale.
 */
package com.fensaren.phone_manage.language.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.phone_manage.language.ui.page.LanguagePage
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import preference.LanguagePreference

@AndroidEntryPoint
@Route(path = "/phone_manage/language")
class LanguageActivity : Hilt_LanguageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            LanguagePage(onLocaleSelected = { locale ->
                // "system" follows the device language; an empty stored value marks it
                if (locale == "system") {
                    LanguagePreference(this).saveLanguage("")
                    LanguageUtils.applySystemLanguage(true)
                } else {
                    LanguagePreference(this@LanguageActivity).saveLanguage(locale)
                    // The choice is saved before it is applied, so the stored value already exists
                    // if LanguageUtils relaunches the app because of the true flag.
                    LanguageUtils.applyLanguage(Locale(locale), true)
                }
            })
        }
    }

}
