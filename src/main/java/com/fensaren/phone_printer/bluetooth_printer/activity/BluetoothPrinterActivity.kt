/*
 * Runs the Bluetooth printer screen. On creation it initializes the list and auto-print view
 * models, sets the Compose content and starts collecting their events. Bluetooth connect and scan
 * permissions are requested through an activity-result launcher. If both are granted, the printer
 * list refreshes; if not, a toast asks the user to authorize. The list also refreshes on every
 * resume.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel
import dagger.hilt.android.AndroidEntryPoint
import printer.assemble.BluetoothHelper

@AndroidEntryPoint
@Route(path = "/phone_printer/bluetooth_printer")
class BluetoothPrinterActivity : Hilt_BluetoothPrinterActivity() {
    private val listViewModel by viewModels<BluetoothPrinterListViewModel>()
    private val autoPrintViewModel by viewModels<BluetoothPrinterAutoPrintViewModel>()

    /**
     * The launcher is created as a field so it is registered during construction, since
     * registerForActivityResult must be called before the activity is started.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        handlePermissionResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listViewModel.initPage()
        autoPrintViewModel.initialize()
        setContent(content = AppTheme.content())
        collectEvents()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here updates the list each time the screen comes back to the foreground, not
        // only once in onCreate.
        listViewModel.refreshPrinterList()
    }

    private fun handlePermissionResult(permissions: Map<String, Boolean>) {
        // getOrDefault treats a missing key as denied. For example, connect granted but scan
        // absent gives false and shows the toast.
        val connectPermission = permissions.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false)
        val scanPermission = permissions.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false)

        if (connectPermission && scanPermission) {
            // 用户同意了权限
            listViewModel.refreshPrinterList()
        } else {
            ToastUtils.showLong(R.string.printer_authorize_bluetooth_tips)
        }

    }

    private fun collectEvents() {
        // The collector runs only while the lifecycle is at least CREATED and is suspended
        // otherwise.
        lifecycleScope.launchWhenCreated {
            autoPrintViewModel.events.collect { event ->
                if (event?.event == "save_success") {
                    ToastUtils.showLong(R.string.printer_save_success)
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            // 初始要执行申请权限
            requestBluetoothPermission()
            listViewModel.events.collect { event ->
                when (event?.event) {
                    "request_bluetooth_permission" -> {

                        requestBluetoothPermission()
                        // The event's data text is shown next to the permission prompt.
                        ToastUtils.showLong(event?.data)
                    }

                    "toast" -> {
                        ToastUtils.showLong(event?.data)
                    }
                }
            }
        }
    }

    private fun requestBluetoothPermission() {
        if (!BluetoothHelper.hasBluetoothPermissions()) {
            permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN))
        }
    }
}
