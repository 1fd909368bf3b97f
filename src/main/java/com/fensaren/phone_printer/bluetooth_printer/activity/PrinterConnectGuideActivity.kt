/*
 * Guides the user through connecting a printer of one connect type and runs the Bluetooth
 * readiness check. The type comes from ARouter injection, or from the intent extra if the field is
 * still null, and reaches the view model before any content is set. Both the connect button and
 * the permission result call checkBluetoothReady. The view model answers through events that
 * either request the Bluetooth permissions or show a toast.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity

import android.Manifest
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.ui.page.PrinterConnectGuidePageComposables
import com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel
import dagger.hilt.android.AndroidEntryPoint
import theme.AppTypography

/** Tells how to connect a printer of the given connect_type; for Bluetooth it closes once a paired device is ready. */
@AndroidEntryPoint
@Route(path = "/phone_printer/connect_guide")
class PrinterConnectGuideActivity : Hilt_PrinterConnectGuideActivity() {
    @JvmField
    @Autowired(name = "connect_type")
    var connectType: String? = null

    private val viewModel by viewModels<PrinterConnectGuideViewModel>()

    /**
     * Registered at construction, before the activity starts. Whatever the user grants or denies,
     * the check runs again and the view model decides the next step.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        viewModel.checkBluetoothReady(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setConnectType(connectType ?: intent.getStringExtra("connect_type"))
        setContent {
            Column(Modifier.fillMaxSize()) {
                PrinterConnectGuidePageComposables.connectGuideContent()
                Text(stringResource(R.string.printer_connect_guide_tips), Modifier.padding(16.dp), style = AppTypography.body())
                ActionButton(Modifier.fillMaxWidth().padding(16.dp), text = stringResource(R.string.printer_connect_the_printer), onClick = { viewModel.checkBluetoothReady(this@PrinterConnectGuideActivity) })
            }
        }
        lifecycleScope.launchWhenCreated {
            viewModel.events.collect { event ->
                when (event?.event) {
                    "request_bluetooth_permission" -> {
                        // Both permissions are asked for together, and the event's text is toasted
                        // while the system dialog shows.
                        permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN))
                        ToastUtils.showLong(event.data)
                    }
                    "toast" -> ToastUtils.showLong(event.data)
                }
            }
        }
    }
}
