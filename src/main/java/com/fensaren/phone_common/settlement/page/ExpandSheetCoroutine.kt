/*
 * Suspends while passing the sheet state to BottomSheetHelper.toggle, so this makes the same call
 * as collapseSheetCoroutine.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.ui.view.BottomSheetHelper

suspend fun expandSheetCoroutine(state: ModalBottomSheetState) {
    BottomSheetHelper.toggle(state)
}
