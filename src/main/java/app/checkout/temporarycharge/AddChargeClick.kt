/*
 * Tap handler for the add button. It calls selectCharge with null, where DeleteChargeClick passes
 * an entry's key, and then shows the bottom sheet.
 */
package app.checkout.temporarycharge

import androidx.compose.material.ModalBottomSheetState

import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.phone_common.ui.view.BottomSheetHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddChargeClick(
  private val model: TemporaryChargeViewModel,
  private val scope: CoroutineScope,
  private val state: ModalBottomSheetState
) : () -> Unit {
  override fun invoke() {
    model.selectCharge(null)
    // The selection is set first, before the sheet is asked to show inside the given scope.
    scope.launch { BottomSheetHelper.show(state) }
  }
}
