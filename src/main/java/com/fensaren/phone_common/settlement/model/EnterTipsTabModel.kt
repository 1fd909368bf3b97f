/*
 * One tips tab; title and quantity are Compose state, so changes recompose readers.
 */
package com.fensaren.phone_common.settlement.model

import androidx.compose.runtime.MutableState

data class EnterTipsTabModel(
    val title: MutableState<String>,
    val tabName: String,
    val quantity: MutableState<Int>
)
