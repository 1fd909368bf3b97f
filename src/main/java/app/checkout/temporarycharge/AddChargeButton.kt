/*
 * Renders the full-width primary button that starts adding a charge. The composable keeps no state
 * of its own. It passes the view model, coroutine scope and sheet state it was built with to an
 * AddChargeClick, and that handler runs on each tap.
 */
package app.checkout.temporarycharge

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle

import kotlinx.coroutines.CoroutineScope

class AddChargeButton(
  private val model: TemporaryChargeViewModel,
  private val scope: CoroutineScope,
  private val state: ModalBottomSheetState
) {
  @Composable
  operator fun invoke() {
    ActionButton(
      modifier = Modifier
        .padding(horizontal = 16.dp, vertical = 12.dp)
        .fillMaxWidth(),
      text = stringResource(R.string.temporary_charge_add),
      style = ButtonStyle.Primary,
      size = ButtonSize.Large,
      onClick = AddChargeClick(model, scope, state)
    )
  }
}
