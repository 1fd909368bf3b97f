/*
 * Turns scan results into events for the scan screen. loadState records which kind of scan opened
 * the screen. setScanResult maps that kind to an event name and emits it with the scanned text,
 * and switchCamera emits a camera switch event.
 */
package com.fensaren.phone_scan.view_model

import androidx.lifecycle.ViewModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import javax.inject.Inject

@HiltViewModel
class ScanViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val tableRepository: TableRepository,
    private val crmRepository: CRMRepository
) : ViewModel() {
    // 事件流
    val events = MutableSharedFlow<EventModel<String>?>(extraBufferCapacity = 16)

    /**
     * Stays empty until loadState runs; until then setScanResult sends the web page event.
     */
    var scanType = ""
        private set

    fun loadState(scanType: String) {
        this.scanType = scanType
    }

    fun switchCamera() {
        // tryEmit never suspends. With no collector the event is not kept, and once collectors lag
        // by 16 events, further events are lost.
        events.tryEmit(EventModel("switch_camera"))
    }

    fun setScanResult(content: String) {
        val event = when (scanType) {
            // 电子钱包付款码：回传给发起页
            "ghl_e_wallet_scan_pay", "rm_e_wallet_scan_pay" -> "ghl_e_wallet_scan_success"
            // 网页发起的扫码：结果交回网页
            else -> "web_page_scan_success"
        }
        events.tryEmit(EventModel(event, content))
    }
}
