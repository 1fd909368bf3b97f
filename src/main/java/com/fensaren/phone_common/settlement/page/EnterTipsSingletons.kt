/*
 * Holds one composable lambda whose body is empty, so it draws nothing.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.runtime.Composable

private object EnterTipsSingletons {
    val tipsLambda = @Composable {
    }
}
