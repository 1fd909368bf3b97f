/*
 * Tap handler for a charge row. Unless the entry is marked deleteDisable, it passes the entry's
 * key to selectCharge and then shows the bottom sheet from the given scope.
 */
package app.checkout.temporarycharge

import androidx.compose.material.ModalBottomSheetState

import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.phone_common.ui.view.BottomSheetHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteChargeClick(
  private val entry: Map.Entry<String, AdditionalChargeModel>,
  private val model: TemporaryChargeViewModel,
  private val scope: CoroutineScope,
  private val state: ModalBottomSheetState
) : () -> Unit {
  override fun invoke() {
    // Locked entries stop here, so neither the selection nor the sheet changes.
    if (entry.value.deleteDisable) return
    model.selectCharge(entry.key)
    scope.launch { BottomSheetHelper.show(state) }
  }
}
