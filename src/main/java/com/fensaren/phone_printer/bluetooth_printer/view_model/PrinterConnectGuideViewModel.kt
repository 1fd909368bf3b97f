/*
 * Gates a connect-guide screen. It finishes the activity at once unless the connect type is
 * "bluetooth". For Bluetooth, it finishes only when permission, an enabled adapter and at least
 * one bonded device are all present, and otherwise it emits an event for the first missing one.
 * setConnectType must run before checkBluetoothReady, because the type starts empty and any value
 * other than "bluetooth", null included, closes the screen.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_printer.R
import kotlinx.coroutines.flow.MutableStateFlow
import printer.assemble.BluetoothHelper

class PrinterConnectGuideViewModel : ViewModel() {
    // 事件流
    val events = MutableStateFlow<EventModel<String>?>(null)

    // 连接类型
    private var connectType: String? = ""

    /**
     * 检查蓝牙是否开启
     */
    fun checkBluetoothReady(activity: Activity)  {
        // 连接类型不是蓝牙，直接关闭页面
        if (connectType != "bluetooth") {
            activity.finish()
            return
        }

        // 判断是否已经配置蓝牙权限
        if (!BluetoothHelper.hasBluetoothPermissions()) {
            // The screen stays open so it can prompt for permission, and calling
            // checkBluetoothReady again repeats the checks in the same order.
            events.value = EventModel(
                "request_bluetooth_permission",
                StringUtils.getString(R.string.printer_authorize_bluetooth_tips)
            )
            return
        }

        // 判断是否开启蓝牙
        if (!BluetoothHelper.isBluetoothEnabled()) {
            events.value = EventModel("toast", StringUtils.getString(R.string.printer_turn_on_bluetooth))
            return
        }

        // 判断是否有 bondedDevices
        val bondedDevices = BluetoothHelper.getBondedDevices()
        if (bondedDevices.isNullOrEmpty()) {
            events.value =
                EventModel("toast", StringUtils.getString(R.string.printer_no_bluetooth_printer_found))
            return
        }
        // Reached only when all three checks pass.
        activity.finish()
    }

    fun setConnectType(connectType: String?) {
        this.connectType = connectType
    }
}
