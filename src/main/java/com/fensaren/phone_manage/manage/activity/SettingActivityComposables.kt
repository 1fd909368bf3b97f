/*
 * Holds the setting screen content as a stored composable lambda that renders SettingPage.
 */
package com.fensaren.phone_manage.manage.activity

import androidx.compose.runtime.Composable
import com.fensaren.phone_manage.manage.ui.page.SettingPage

object SettingActivityComposables {
    val content: @Composable (() -> Unit) = {
        SettingPage()
    }
}
