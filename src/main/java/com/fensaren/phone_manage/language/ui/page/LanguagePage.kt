/*
 * Lists three choices, the device language or one of the fixed codes, each with a radio button,
 * and starts from the stored language preference. Tapping a row or its radio button moves the
 * local selection and passes the code to onLocaleSelected. The page never writes the preference
 * itself.
 */
package com.fensaren.phone_manage.language.ui.page

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_manage.R
import preference.LanguagePreference
import java.util.Locale

/**
 * "system" means "follow the device". The other entries are language codes handed to Locale, and
 * the rows appear in this order.
 */
private val languages = listOf("system", "en", "zh")

/** The app language: the device's, or one of the languages the app is translated to. */
@Composable
fun LanguagePage(onLocaleSelected: (String) -> Unit) {
    val context = LocalContext.current
    // An empty stored value is shown as "system". The preference is read only on first
    // composition; after that, remember keeps the local choice across recompositions.
    var selected by remember { mutableStateOf(LanguagePreference(context).getLanguage().ifEmpty { "system" }) }
    Column(Modifier.fillMaxSize()) {
        AppTopBar(title = stringResource(R.string.manage_language), elevation = 1.dp)
        languages.forEach { code ->
            Row(Modifier.fillMaxWidth().clickable { selected = code; onLocaleSelected(code) }.padding(16.dp)) {
                // Each language is named in that language itself, for example "en" shows
                // "English", so it can be found whatever language the app is in.
                Text(if (code == "system") stringResource(R.string.manage_language_system) else Locale(code).getDisplayLanguage(Locale(code)), Modifier.weight(1f))
                // Does the same as tapping the row, so either target selects the entry and reports
                // it.
                RadioButton(selected = selected == code, onClick = { selected = code; onLocaleSelected(code) })
            }
        }
    }
}
