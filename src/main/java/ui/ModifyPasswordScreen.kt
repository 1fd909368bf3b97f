/*
 * Shows a form of three masked password fields and a save button, all bound to
 * ModifyPasswordViewModel. Each field shows the view model's current value and error text and
 * sends every edit back through that field's change handler. The save button follows canSaveState
 * and calls saveOnClick. The screen itself checks nothing, so every validation rule lives in the
 * view model.
 */
package ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel

/** Old password, new password twice; the view model refuses empty or mismatched ones. */
@Composable
fun ModifyPasswordScreen() {
    val viewModel = viewModel<ModifyPasswordViewModel>()
    Column(Modifier.fillMaxSize()) {
        AppTopBar(title = stringResource(R.string.manage_modify_password), elevation = 1.dp)
        Column(Modifier.padding(16.dp)) {
            // Each field is controlled: it shows only the value the view model holds, so typed
            // text appears once the handler has written it back into the state.
            PasswordField(stringResource(R.string.manage_old_password), viewModel.oldPasswordState.value, viewModel.oldPasswordErrorState.value, viewModel::onOldPasswordChange)
            PasswordField(stringResource(R.string.manage_new_password), viewModel.passwordState.value, viewModel.passwordErrorState.value, viewModel::onPasswordChange)
            PasswordField(stringResource(R.string.manage_confirm_password), viewModel.confirmPasswordState.value, viewModel.confirmPasswordErrorState.value, viewModel::onConfirmPasswordChange)
            // The button stays disabled until the view model sets canSaveState to true.
            ActionButton(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                text = stringResource(R.string.common_save),
                enabled = viewModel.canSaveState.value,
                onClick = viewModel::saveOnClick,
            )
        }
    }
}

/**
 * An empty error string means no error. Only a non-empty string turns the outline to its error
 * look and adds the message below the field.
 */
@Composable
private fun PasswordField(label: String, value: String, error: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), label = { Text(label) },
        isError = error.isNotEmpty(), visualTransformation = PasswordVisualTransformation(),
    )
    // The message goes into the caller's column, so it pushes the next field down instead of
    // overlapping it.
    if (error.isNotEmpty()) Text(error)
}
