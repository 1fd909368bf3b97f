/*
 * Two footer bars for a sub-order: a row of three equal-width buttons, and a row with one
 * full-width button. Both use the white surface with 16dp by 8dp padding. Each button only
 * forwards its tap to the lambda the caller passes in, so any state change happens outside these
 * functions.
 */
package sub_order_action

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import theme.AppColors

/** The actions on a sub-order the customer placed and no one has confirmed yet: abnormal, reject, confirm. */
@Composable
fun UnconfirmedActions(onAbnormalClick: () -> Unit, onRejectClick: () -> Unit, onConfirmClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(AppColors.surface()).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // weight(1f) on each of the three buttons splits the width left after the two 8dp gaps
        // into equal thirds.
        ActionButton(modifier = Modifier.weight(1f), text = stringResource(R.string.order_mark_as_abnormal), style = ButtonStyle.OutlineAccent, onClick = onAbnormalClick)
        ActionButton(modifier = Modifier.weight(1f), text = stringResource(R.string.order_reject), style = ButtonStyle.OutlineAccent, onClick = onRejectClick)
        // Confirm passes no style, so it takes ActionButton's default rather than the outlined
        // accent of the two buttons before it.
        ActionButton(modifier = Modifier.weight(1f), text = stringResource(R.string.order_confirm), onClick = onConfirmClick)
    }
}

/** One full-width action at the foot of a sub-order. */
@Composable
fun SingleAction(text: String, onAbnormalClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().background(AppColors.surface()).padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Whatever text the caller gives, the tap goes to onAbnormalClick.
        ActionButton(modifier = Modifier.fillMaxWidth(), text = text, style = ButtonStyle.OutlineAccent, onClick = onAbnormalClick)
    }
}
