/*
 * Login screen bound to LoginViewModel. The fields show its username and password state and write
 * back through its setters. backupName holds the error text shown in red, and loadState disables
 * the button while a login runs. The page keeps no state of its own.
 */
package com.fensaren.phone_login.password.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_login.R
import com.fensaren.phone_login.password.view_model.LoginViewModel
import theme.AppColors

/**
 * Account and password fields, the message of the last failed login, and the login button, which waits
 * while a login runs.
 */
@Composable
fun LoginPage() {
    // viewModel() returns the same instance for the nearest ViewModelStoreOwner, so typed values
    // survive recomposition.
    val viewModel = viewModel<LoginViewModel>()
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.login_title), fontSize = 24.sp, color = AppColors.textPrimary())
        OutlinedTextField(
            value = viewModel.username.value,
            onValueChange = { viewModel.setUsername(it) },
            label = { Text(stringResource(R.string.login_username)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The mask is visual only; the view model holds the password as typed.
        OutlinedTextField(
            value = viewModel.password.value,
            onValueChange = { viewModel.setPassword(it) },
            label = { Text(stringResource(R.string.login_password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // backupName is the error message here, and a blank value hides the line.
        if (viewModel.backupName.value.isNotBlank()) {
            Text(viewModel.backupName.value, color = Color.Red, fontSize = 14.sp)
        }
        // The old error is cleared before login starts, so it does not stay on screen beside a new
        // attempt. The button is disabled only while loading; any other state, a failure included,
        // allows a retry.
        Button(
            onClick = {
                viewModel.backupName.value = ""
                viewModel.login()
            },
            enabled = viewModel.loadState.value != LoadState.Loading,
            colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.primary()),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.login_button), color = Color.White)
        }
    }
}
