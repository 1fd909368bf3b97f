/*
 * Shows a status label in a row, chosen from the model's status: "UNPAID" shows the unpaid text in
 * a fixed color literal, and "CANCELLED" shows the cancel text in the theme's status label color.
 * Any other status, or a null model, shows nothing.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.phone_table.R
import theme.AppColors
import theme.AppTypography

class StatusLabelContent(private val model: PhoneTableDetailModel?) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Matching is exact and case-sensitive, so for example "unpaid" or "Cancelled" produce no
        // label.
        when {
            // Because of the safe call, a null model makes both branches false.
            model?.status == "UNPAID" -> {
                Text(
                    stringResource(id = R.string.table_detail_unpaid),
                    style = AppTypography.statusLabelStyle().copy(color = Color(0xFFFE9817))
                )
            }
            model?.status == "CANCELLED" -> {
                Text(stringResource(id = R.string.order_status_cancel), style = AppTypography.statusLabelStyle()
                    .copy(color = AppColors.statusLabelColor()))
            }
        }
    }

}
