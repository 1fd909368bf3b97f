/*
 * Stores the Compose content for SelectShopActivity as a lambda showing SelectShopPage.
 */
package com.fensaren.phone_manage.manage.activity

import androidx.compose.runtime.Composable
import com.fensaren.phone_manage.manage.ui.page.SelectShopPage

object SelectShopComposables {
    val contentLambda: (@Composable () -> Unit) = {
        SelectShopPage()
    }
}
