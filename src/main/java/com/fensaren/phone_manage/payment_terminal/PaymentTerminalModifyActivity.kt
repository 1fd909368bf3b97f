/*
 * A form for one terminal that takes an optional item from the "params" extra. The fields start
 * from that item; without one they start empty, with port "10009". Save and delete go through this
 * activity's own PaymentTerminalViewModel. On success both call done, which sets RESULT_OK and
 * finishes, and that prompts the list screen to reload. A failure stays on screen as the view
 * model's message.
 */
package com.fensaren.phone_manage.payment_terminal

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.payment_terminal.view_model.PaymentTerminalViewModel
import dagger.hilt.android.AndroidEntryPoint

/** Pairs a new terminal, or edits or removes the one passed as "params"; RESULT_OK when done. */
@Route(path = "/payment_terminal/setting_modify")
@AndroidEntryPoint
class PaymentTerminalModifyActivity : Hilt_PaymentTerminalModifyActivity() {

    /**
     * Scoped to this activity, so its terminals list is never loaded here. Only save, remove and
     * message are used.
     */
    private val viewModel: PaymentTerminalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, gives null. That means a new terminal, so no
        // delete button is shown.
        val item = intent.getSerializableExtra("params") as? ThirdPartyTerminalItemModel
        // Passed to the view model, which calls it only after the server accepts the change.
        val done = { setResult(RESULT_OK); finish() }
        setContent {
            // remember does not survive recreation, such as rotation. After one, the fields start
            // again from the item and edits are lost.
            var name by remember { mutableStateOf(item?.terminal_name.orEmpty()) }
            var ip by remember { mutableStateOf(item?.ecr.orEmpty()) }
            // The default port is used only when there is no item or its posId is null. An empty
            // posId stays empty.
            var port by remember { mutableStateOf(item?.posId ?: "10009") }
            var sn by remember { mutableStateOf(item?.sn.orEmpty()) }
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") })
                OutlinedTextField(ip, { ip = it }, Modifier.fillMaxWidth(), label = { Text("IP") })
                OutlinedTextField(port, { port = it }, Modifier.fillMaxWidth(), label = { Text("Port") })
                OutlinedTextField(sn, { sn = it }, Modifier.fillMaxWidth(), label = { Text("SN") })
                // Shows the text of the last failed save or delete, when there is one.
                if (viewModel.message.value.isNotEmpty()) Text(viewModel.message.value)
                ActionButton(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), text = stringResource(R.string.common_save)) {
                    // Sends the values exactly as typed, with no checks here. For example, an
                    // empty IP is passed on as it is.
                    viewModel.save(name, ip, port, sn, done)
                }
                if (item != null) ActionButton(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), text = stringResource(R.string.common_delete), style = ButtonStyle.OutlineAccent) {
                    // Deletes using the item as received, with its type, terminal_id and posId,
                    // not the edited fields.
                    viewModel.remove(item, done)
                }
            }
        }
    }
}
