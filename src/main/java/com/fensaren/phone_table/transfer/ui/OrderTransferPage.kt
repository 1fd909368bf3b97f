/*
 * Renders a screen where the user picks one account from the view model's list and confirms it,
 * with the view model driving everything. OrderTransferPage reads the load state and shows a
 * spinner, the content or an empty state. The content stacks a top bar, the account chooser and a
 * confirm bar pushed to the bottom. The chosen account lives in the view model's selectedAccount:
 * rows write it, rows compare against it by user_id to show a check mark, and the confirm button
 * is enabled only while it is non-null. A separate isLoading flag adds a loading overlay while a
 * request runs.
 */
package com.fensaren.phone_table.transfer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.model.getRoleName
import androidx.compose.foundation.clickable
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_table.R
import com.fensaren.phone_table.transfer.viewModel.OrderTransferViewModel

import sheet.ModalSheet
import sheet.rememberModalSheetState

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun OrderTransferPage() {
    // viewModel() returns the instance scoped to the current owner, so recompositions reuse the
    // same view model and keep its selection.
    val viewModel = viewModel<OrderTransferViewModel>()
    val loadState = viewModel.loadState().value

    when (loadState) {
        LoadState.Loading -> {
            LoadingIndicator(modifier = Modifier.fillMaxSize())
        }

        LoadState.Completed -> {
            OrderTransferPageContent(viewModel)
        }

        else -> {
            EmptyState(modifier = Modifier.fillMaxSize().padding(top = 64.dp))
        }
    }

    // Overlay shown while a transfer request is in progress
    if (viewModel.isLoading().value) {
        // It is emitted after the body so it comes later in the caller's layout. Its background
        // colour fills the whole area instead of leaving the content visible through it.
        LoadingIndicator(modifier = Modifier.fillMaxSize().background(color = AppColors.background()))
    }
}

@Composable
fun OrderTransferPageContent(viewModel: OrderTransferViewModel) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppTopBar(
            title = stringResource(id = R.string.order_transfer_order)
        )

        // The account chooser sits between the top bar and the confirm bar, so the confirm bar
        // stays reachable when the list is empty.
        AccountListWidget(viewModel)

        // fillMaxSize takes the remaining height and Arrangement.Bottom pushes the confirm bar to
        // the bottom edge of that space.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            ConfirmWidgetContainer(viewModel)
        }
    }
}

@Composable
fun AccountListWidget(viewModel: OrderTransferViewModel) {
    // accounts() is read on each recomposition. A non-empty list opens the modal sheet, and an
    // empty one shows the placeholder inline instead.
    if (viewModel.accounts().isNotEmpty()) {
        // Dismissing the sheet hands control to viewModel.dismiss. The header slot is left empty,
        // so the list starts at the sheet's top.
        ModalSheet(
            sheetState = rememberModalSheetState(skipPartiallyExpanded = false),
            onDismissRequest = viewModel::dismiss,
            header = {}
        ) {
            LazyColumn(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Selection is matched by user_id, not by object identity. For example, with
                // user_id 7 stored, the row for user_id 7 shows as selected even if it is a
                // different instance.
                items(viewModel.accounts()) { account ->
                    val isSelected = viewModel.selectedAccount().value?.user_id == account.user_id
                    // A tap stores that row's model as the selection and replaces any previous
                    // one, so at most one account is selected at a time.
                    SelectAccountItem(
                        model = account,
                        selected = isSelected,
                        onSelect = {
                            viewModel.selectedAccount().value = it
                        }
                    )
                }
            }
        }
    } else {
        EmptySelectAccountView()
    }
}

@Composable
fun SelectAccountItem(
    model: OnGoingShiftStaffItemModel,
    selected: Boolean,
    onSelect: (OnGoingShiftStaffItemModel) -> Unit,
) {
    // The border switches to the primary colour for the selected row. The clickable is applied to
    // the whole 72dp box, so any point on the card selects it.
    Box(
        modifier = Modifier.fillMaxWidth().height(72.dp)
            .border(
                1.dp,
                if (selected) AppColors.primary() else AppColors.border(),
                shape = AppShapes.medium()
            )
            .background(color = AppColors.surface())
            .clickable {
                onSelect.invoke(model)
            },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                modifier = Modifier.size(40.dp),
                painter = painterResource(id = R.drawable.ic_start_shift_staff_icon),
                contentDescription = null
            )
            // weight(1f) gives the text column all the width left after the 40dp icon and the 8dp
            // gaps.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                // A null nickname shows "-". Long names stop at 240dp, stay on one line and end in
                // an ellipsis.
                Text(
                    modifier = Modifier.widthIn(max = 240.dp),
                    text = model.nickname ?: "-",
                    style = AppTypography.title().copy(
                        color = AppColors.textPrimary()
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The role line appears only when getRoleName() yields text, so rows without a
                // role show just the name.
                if (model.getRoleName().isNotEmpty()) {
                    Text(
                        text = model.getRoleName(),
                        style = AppTypography.caption().copy(
                            color = AppColors.textHint()
                        )
                    )
                }
            }
        }

        // The check mark is aligned to the box's top-end corner, over the row rather than inside
        // it.
        if (selected) {
            Image(
                modifier = Modifier.size(24.dp).align(Alignment.TopEnd),
                painter = painterResource(id = R.drawable.ic_status_sel_svg),
                contentDescription = null
            )
        }
    }
}

@Composable
fun ConfirmWidgetContainer(viewModel: OrderTransferViewModel) {
    // A fixed 106dp height with 12dp vertical padding leaves 82dp for the button.
    Box(
        modifier = Modifier.fillMaxWidth().height(106.dp)
            .background(color = AppColors.surface())
            .padding(
                start = 16.dp,
                top = 12.dp,
                end = 16.dp,
                bottom = 12.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The button is enabled only once an account is selected. The click goes straight to
        // confirm, which reads the selection from the view model.
        ActionButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(id = R.string.common_confirm),
            size = ButtonSize.Large,
            enabled = viewModel.selectedAccount().value != null,
            onClick = viewModel::confirm
        )
    }
}

@Composable
fun EmptySelectAccountView() {
    // This placeholder is 200dp tall and centres the empty image above the no-data text.
    Column(
        modifier = Modifier.fillMaxWidth().height(200.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            modifier = Modifier
                .width(160.dp)
                .padding(bottom = 8.dp),
            painter = painterResource(id = R.drawable.ic_common_empty),
            contentDescription = null
        )

        Text(
            text = stringResource(id = R.string.common_no_data_yet),
            style = AppTypography.body().copy(
                color = AppColors.textSecondary()
            )
        )
    }
}
