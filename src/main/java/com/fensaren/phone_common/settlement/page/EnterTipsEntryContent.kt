package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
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
        // The action button is enabled only while editedTips holds entries; with none, null is
        // passed so the bar shows no enabled action.
        AppTopBar(
            null,
            stringResource(
                R.string.end_tips_entry
            ),
            backIcon = null,
            backAction = null,
            actionButtonLabel = null,
            paddingValues = PaddingValues(end = 16.dp),
            borderWidth = 1.dp,
            actionBtnEnable = if (viewModel.editedTips.isEmpty()) null else SetDialogFlagTrueAction(
                viewModel
            )
        )
    }
}
