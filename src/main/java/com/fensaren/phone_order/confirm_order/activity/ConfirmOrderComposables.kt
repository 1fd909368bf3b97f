/*
 * Stores the confirmation page and its window-insets wrapper as single composable lambdas, so
 * callers such as setContent always get the same instances.
 */
package com.fensaren.phone_order.confirm_order.activity

import androidx.compose.runtime.Composable
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.phone_order.confirm_order.ui.page.ConfirmOrderPage

object ConfirmOrderComposables {

    private val pageLambda = @Composable {
        ConfirmOrderPage()
    }

    private val insetsLambda = @Composable {
        ProvideWindowInsets(content = pageLambda)
    }

    fun getPageLambda() = pageLambda

    fun getInsetsLambda() = insetsLambda
}
