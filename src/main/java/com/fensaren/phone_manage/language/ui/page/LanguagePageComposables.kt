/*
 * Holds a composable lambda that draws only the app top bar, titled with the manage_language
 * string resource.
 */
package com.fensaren.phone_manage.language.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_manage.R

object LanguagePageComposables {
    val contentLambda: (@Composable () -> Unit) = {
        AppTopBar(title = stringResource(id = R.string.manage_language))

    }
}
