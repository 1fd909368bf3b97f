package com.fensaren.phone_order.confirm_order.ui.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

// Content shown inside the page's AnimatedVisibility block.
internal object ConfirmOrderPageSingletons {
    /**
     * Held in an object so every use gets this same lambda instance.
     */
    internal val composableLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        ConfirmOrderPage()
    }
}
