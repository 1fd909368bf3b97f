/*
 * Pairs a staff name with their tip entries, and uses a Compose MutableState index to pick which
 * entry is shown.
 */
package com.fensaren.data.change_schedule.model

import androidx.compose.runtime.MutableState

data class StaffEnterTipsModel(
    val staffName: String,
    var enterTipsList: List<EnterTipsItemModel>,
    var showEnterTipsListIndex: MutableState<Int>,  //默认显示第几条EnterTipsList
)
