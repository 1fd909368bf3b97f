/*
 * Draws one row of the charge list from a map entry: the key identifies the charge, and the value
 * supplies its name, amount and deleteDisable flag. A tap anywhere in the column runs
 * DeleteChargeClick, which selects the entry's key and shows the bottom sheet. Rows with
 * deleteDisable set show no more icon, and that click returns without acting.
 */
package app.checkout.temporarycharge

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography
import app.format.MoneyFormatter

import kotlinx.coroutines.CoroutineScope

/**
 * The entry key is what the delete path hands to selectCharge. The value is read only for display
 * and for the deleteDisable check.
 */
class ChargeListItem(
  private val entry: Map.Entry<String, AdditionalChargeModel>,
  private val model: TemporaryChargeViewModel,
  private val scope: CoroutineScope,
  private val state: ModalBottomSheetState
) {
  @Composable
  fun LazyItemScope.ItemContent() {
    // The whole column is the click target, so taps on the divider area also count.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .clickableNoIndication(
          onClick = DeleteChargeClick(entry, model, scope, state)
        ),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .height(60.dp)
          .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
          modifier = Modifier.weight(1f),
          // Known charge types get a localized label; any other shows its raw name
          text = when (entry.value.name) {
            "extra_service" -> stringResource(R.string.temporary_charge_extra_service)
            "compensation" -> stringResource(R.string.temporary_charge_compensation)
            "special_food" -> stringResource(R.string.temporary_charge_special_food)
            else -> entry.value.name
          },
          style = AppTypography.body().copy(color = AppColors.text())
        )
        Text(
          text = MoneyFormatter.formatWithSymbol(entry.value.amount),
          style = AppTypography.amount().copy(color = AppColors.text())
        )
        // The icon is drawn only for deletable rows. This matches the early return in
        // DeleteChargeClick, so a row without the icon does nothing when tapped.
        if (!entry.value.deleteDisable) {
          Image(
            painter = painterResource(R.drawable.ic_more_grey),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
          )
        }
      }
      // The divider is inset 16dp at the start to line up with the row's horizontal padding.
      Divider(
        modifier = Modifier
          .padding(start = 16.dp)
          .fillMaxWidth()
          .height(1.dp),
        color = AppColors.divider()
      )
    }
  }
}
