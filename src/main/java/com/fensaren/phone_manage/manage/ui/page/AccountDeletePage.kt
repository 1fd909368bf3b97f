/*
 * Shows the account deletion screen as a Scaffold with the shared top bar and body, plus a
 * full-width delete button at the bottom and a confirmation dialog. A flag read through
 * AccountDeleteViewModel.showDeleteConfirm() drives the flow: the button sets it to true, the
 * dialog is composed only while it is true, dismiss or cancel set it back to false, and confirming
 * calls deleteAccount.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.annotation.SuppressLint
import androidx.compose.material.Scaffold
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.ScreenContainer
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.AccountDeleteViewModel

/**
 * The content slot gets bodyLambda, which applies the Scaffold padding itself, but the lint check
 * cannot see that through a stored lambda.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun AccountDeletePage() {
    // Throws IllegalStateException with this message when the composition has no
    // ViewModelStoreOwner.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Gets the view model scoped to that owner with no key or custom factory, so recompositions
    // reuse the same instance; extras come from the owner's defaults when it offers them, else
    // they are empty.
    val localAccountDeleteViewModel: AccountDeleteViewModel = viewModel(
        AccountDeleteViewModel::class.java,
        viewModelStoreOwner,
        null,
        null,
        (if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) viewModelStoreOwner.defaultViewModelCreationExtras else CreationExtras.Empty)
    )

    Scaffold(
        topBar = AccountDeleteComposables.agreementLambda,
        bottomBar = {
            ScreenContainer {
                ActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.manage_delete_account),
                    onClick = {
                        localAccountDeleteViewModel.showDeleteConfirm().value = true
                    },
                    size = ButtonSize.Large
                )
            }
        },
        content = AccountDeleteComposables.bodyLambda
    )

    if (localAccountDeleteViewModel.showDeleteConfirm().value) {
        ConfirmDialog(
            visible = true,
            message = stringResource(R.string.manage_delete_your_account_confirm),
            onConfirm = {
                localAccountDeleteViewModel.deleteAccount()
            },
            onDismiss = {
                localAccountDeleteViewModel.showDeleteConfirm().value = false
            },
            onCancel = {
                localAccountDeleteViewModel.showDeleteConfirm().value = false
            }
        )
    }
}
