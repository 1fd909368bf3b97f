/*
 * Builds the top bar for tip entry, with a single save action tied to the view model. Each time
 * this runs, it reads editedTips and creates either a SetDialogFlagTrueAction or null, and that
 * one value sets both whether the button is enabled and what a click does.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import com.fensaren.phone_common.ui.view.AppTopBar

class EnterTipsEntryContent constructor(
    private val viewModel: EnterTipsViewModel
) {

    @Composable
    operator fun invoke() {
        // The action button is enabled only while editedTips holds entries.
        val save = if (viewModel.editedTips.isEmpty()) null else SetDialogFlagTrueAction(viewModel)
        // The title comes from the end_tips_entry string and the bar has a 1.dp border, while the
        // save button sits 16.dp in from the end edge.
        AppTopBar(
            stringResource(
                R.string.end_tips_entry
            ),
            borderWidth = 1.dp,
            actions = {
                TextButton(onClick = { save?.invoke() }, enabled = save != null, modifier = Modifier.padding(end = 16.dp)) {
                    Text(stringResource(R.string.common_save))
                }
            }
        )
    }
}
