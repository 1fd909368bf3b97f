/*
 * Backs a printer list screen by loading the shop's universal receipt printers into a Compose
 * state list and keeping one connection state per serial number in a state map. initPage should
 * run first: it fills shopId before the first refresh, then re-syncs the states on every
 * PrinterListChange emission. refreshPrinterList reloads the list, starts auto-connecting and
 * syncs the states three times. connectPrinter and printTest act on a single entity. Permission
 * and Bluetooth problems reach the UI as values on the events flow.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import android.bluetooth.BluetoothDevice
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.PrinterStateModel
import app.printer.template.PrintService
import printer.assemble.AssemblePrinterService
import printer.assemble.BluetoothHelper
import printer2.PrinterHelper
import printer2.TextPrinter
import events.PrinterListChange
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class BluetoothPrinterListViewModel(
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {
    // 事件流
    val events = MutableStateFlow<EventModel<String>?>(null)

    // 店铺Id
    var shopId: String = ""

    // 打印机列表
    val printers = mutableStateListOf<PrinterEntity>()

    // 打印机状态
    private val printerStates = mutableStateMapOf<String, PrinterStateModel>()

    /**
     * 连接打印机
     */
    fun connectPrinter(printerEntity: PrinterEntity) {
        // 通用蓝牙打印机需要先检查蓝牙权限、蓝牙开关和已配对设备
        if (printerEntity.printer_brand == "universal"
            && printerEntity.printer_type == "bluetooth"
        ) {
            // 如果没有获取蓝牙权限，请求权限
            if (!BluetoothHelper.hasBluetoothPermissions()) {
                // The call sends the event and ends without connecting, so a later call is needed
                // once the permission is granted.
                events.value = EventModel(
                    "request_bluetooth_permission",
                    StringUtils.getString(R.string.printer_authorize_bluetooth_tips)
                )
                return
            }

            // 如果没有开启蓝牙，提示开启
            if (!BluetoothHelper.isBluetoothEnabled()) {
                events.value = EventModel("toast", StringUtils.getString(R.string.printer_turn_on_bluetooth))
                return
            }

            // 如果没有已配对设备，提示未找到打印机
            if (BluetoothHelper.getBondedDevices().isNullOrEmpty()) {
                events.value =
                    EventModel("toast", StringUtils.getString(R.string.printer_no_bluetooth_printer_found))
                return
            }

            // The printer's sn is compared with each bonded device's MAC address. If no device
            // matches, nothing is connected and no event is sent.
            val bluetoothDevice =
                BluetoothHelper.getBondedDevices()?.find { bluetoothDevice: BluetoothDevice -> bluetoothDevice.address == printerEntity.sn }

            bluetoothDevice?.let { AssemblePrinterService.connectDevice(it) }
        } else {
            viewModelScope.launch {
                // Every other brand or type goes through auto-connect with a one-item list, and
                // any failure is ignored here.
                PrinterHelper.autoConnectPrinter(
                    printerList = listOf(printerEntity),
                    onFailed = {}
                )
            }
        }
    }

    /**
     * 初始化页面
     */
    fun initPage() {
        // The collect below keeps this coroutine running for as long as the ViewModel scope lives,
        // so each extra call to initPage adds another collector.
        viewModelScope.launch {
            // 获取店铺Id
            val userInfo = userRepository.getUserInfoFromLocal()
            shopId = userInfo?.user?.shopId ?: ""
            // refreshPrinterList launches its own job and returns at once, and that job reads the
            // shopId set just above.
            refreshPrinterList()

            // 监听打印机状态变化
            PrinterListChange.subscribe().collect {
                syncListWithStates()
            }
        }
    }

    /**
     * 打印测试页
     */
    fun printTest(printerSn: String, printerEntity: PrinterEntity) {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            // The shop id is read again here, so printing a test page does not depend on initPage
            // having filled the field.
            val shopId = userInfo?.user?.shopId ?: ""

            // 获取货币符号
            val customCurrencySymbolModel = printerRepository.getCustomCurrencySymbol(shopId).getOrNull()
            // If the lookup fails or yields no model, the currency falls back to an empty string.
            val currency = customCurrencySymbolModel?.getCurrencyByStatus() ?: ""

            // Only a printer_mode of "text" uses TextPrinter, and every other value, null
            // included, uses PrintService.
            if (printerEntity.printer_mode == "text") {
                // 判断是否是文本打印机
                TextPrinter.printTest(printerEntity.sn, printerEntity, currency)
            } else {
                PrintService.printTest(printerEntity.sn, printerEntity, currency)
            }
        }
    }

    /**
     * 刷新打印机列表
     */
    private var refreshJob: Job? = null

    fun refreshPrinterList() {
        // A later refresh replaces one still running, so a read made with an older shop id can't land last.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // 获取打印机列表
            val temPrinters = printerRepository.getUniversalReceiptPrinters(shopId)
            // The list is cleared before the empty check, so an empty result shows no printers
            // instead of stale ones. No sync runs in that case, so old state entries stay until
            // the next sync.
            printers.clear()
            if (temPrinters.isEmpty()) return@launch
            printers.addAll(temPrinters)
            syncListWithStates()
            // Every listed printer is tried, and a failure triggers a re-sync so the connecting
            // flags are cleared.
            PrinterHelper.autoConnectPrinter(
                printerList = printers,
                onFailed = {
                    syncListWithStates()
                }
            )
            // The final sync after one second picks up connections that finish after
            // autoConnectPrinter returns. Cancelling the job skips this sync.
            delay(1000)
            syncListWithStates()
        }
    }

    /**
     * 获取打印机状态
     */
    fun getPrinterState(sn: String): PrinterStateModel {
        // For an unseen sn, a state with flags false and true is created and stored, so later
        // calls and Compose readers share the same object.
        return printerStates.getOrPut(sn) {
            PrinterStateModel(
                sn,
                mutableStateOf(false),
                mutableStateOf(true)
            )
        }
    }

    /**
     * 同步列表与状态
     */
    private fun syncListWithStates() {
        val existSn = printers.map { it.sn }
        // States whose sn is no longer in the list are dropped, so the map does not grow as
        // printers are removed. Printers with the same sn share one state.
        printerStates.keys.removeIf { it !in existSn }

        // 同步列表与状态
        printers.forEach { item ->
            // 1. 检查设备是否已连接
            val isConnected = AssemblePrinterService.isDeviceConnected(item.sn, item.printer_brand)

            // 2. 从 Map 中获取或初始化状态
            val state = getPrinterState(item.sn)

            // 3. 将实时检测到的状态同步到状态对象中
            state.connectSuccess.value = isConnected
            // Each sync clears the connecting flag, whatever the connection result.
            state.isConnecting.value = false
        }
    }
}
