/*
 * Lists the terminals held by its PaymentTerminalViewModel in Compose, inside an activity
 * registered by route and injected by Hilt. Tapping a row opens the modify screen with that item;
 * the add button opens it empty. The list loads once in onCreate, and again when a result with
 * request code 258 comes back as RESULT_OK.
 */
package com.fensaren.phone_manage.payment_terminal

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.navigation2.RoutePaths
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.payment_terminal.view_model.PaymentTerminalViewModel
import dagger.hilt.android.AndroidEntryPoint

/** The shop's paired card terminals; tap one to edit it, or add a new one. */
@Route(path = "/payment_terminal/setting")
@AndroidEntryPoint
class PaymentTerminalActivity : Hilt_PaymentTerminalActivity() {

    /**
     * Scoped to this activity, so it is separate from the instance the modify screen uses.
     */
    private val viewModel: PaymentTerminalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                LazyColumn(Modifier.weight(1f)) {
                    // The list is snapshot state, so rows appear and change as load fills it.
                    items(viewModel.terminals) { item ->
                        Column(Modifier.fillMaxWidth().clickable { RoutePaths.navigateToTerminalSettingModifyWithItem(this@PaymentTerminalActivity, item) }.padding(vertical = 12.dp)) {
                            // An empty name falls back to the serial number. For example, no name
                            // and sn "X1" shows "X1".
                            Text(item.terminal_name.orEmpty().ifEmpty { item.sn.orEmpty() })
                            // The second line reads "ecr:posId  sn". When saved, ecr holds the IP
                            // and posId the port.
                            Text("${item.ecr.orEmpty()}:${item.posId.orEmpty()}  ${item.sn.orEmpty()}")
                        }
                    }
                }
                ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.payment_terminal_add_now)) {
                    RoutePaths.navigateToTerminalSettingModify(this@PaymentTerminalActivity)
                }
            }
        }
        // Runs after setContent. The rows appear when the asynchronous load replaces the list.
        viewModel.load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for request code 258 reloads. A cancelled edit leaves the list as it was.
        if (requestCode == 258 && resultCode == RESULT_OK) viewModel.load()
    }
}
