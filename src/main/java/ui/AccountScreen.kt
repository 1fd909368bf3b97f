/*
 * Lays out the signed-in account as label-and-value rows read from AccountViewModel, followed by
 * two full-width text links that call into RoutePaths. AccountScreen builds the column, and
 * AccountRow draws each pair with the label on the left and the value pushed to the right end. The
 * values are read from the view model's state holders, so the rows redraw whenever the view model
 * updates them.
 */
package ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation2.RoutePaths
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.account.view_model.AccountViewModel

/** The signed-in account: name, username and PIN, with the way to change the password or delete the account. */
@Composable
fun AccountScreen() {
    // viewModel() returns the instance scoped to the current owner, so recompositions reuse the
    // same AccountViewModel and the values it already loaded.
    val viewModel = viewModel<AccountViewModel>()
    Column(Modifier.fillMaxSize()) {
        AppTopBar(title = stringResource(R.string.manage_account), elevation = 1.dp)
        AccountRow(stringResource(R.string.manage_nickname), viewModel.nicknameState.value)
        AccountRow(stringResource(R.string.manage_username), viewModel.usernameState.value)
        AccountRow(stringResource(R.string.manage_pin_code), viewModel.pinCodeState.value)
        // clickable comes before padding, so the whole padded strip, not just the text, takes the
        // tap.
        Text(stringResource(R.string.manage_modify_password), Modifier.fillMaxWidth().clickable { RoutePaths.modifyPasswordRoute() }.padding(16.dp))
        Text(stringResource(R.string.manage_delete_account), Modifier.fillMaxWidth().clickable { RoutePaths.accountDeleteRoute() }.padding(16.dp))
    }
}

@Composable
private fun AccountRow(label: String, value: String) {
    // The label takes weight 1f of the row, which pushes the value text to the right edge.
    Row(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(label, Modifier.weight(1f))
        Text(value)
    }
}
