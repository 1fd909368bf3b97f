/*
 * Hosts the main screen: a single-page pager, Compose navigation and bottom bars, and the app-wide
 * reactions to WebSocket messages and refresh events. onCreate builds the page, registers
 * webSocketEventCallback, starts polling, periodic printer-setting upload and auto batch
 * settlement, and asks for location permission. Each WebSocket message can go down up to three
 * paths: order and call-waiter messages go to event buses in a coroutine, printer messages are
 * handled at once, and new orders or call notifications play a sound. A shop switch, from the
 * refresh bus or request code 257, rebuilds the page through reloadData.
 */
package com.fensaren.phone_app.main.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.BarUtils
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.delivery.common.service.PollService
import com.fensaren.export_db.entity.CustomData
import com.fensaren.phone_app.R
import com.fensaren.phone_app.databinding.ActivityMainBinding
import com.fensaren.phone_app.main.adapter.MainPagerAdapter
import com.fensaren.phone_app.main.view_model.MainViewModel
import com.fensaren.phone_app.main.view_model.WebSocketViewModel
import com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel
import com.fensaren.phone_common.order.model.CallServiceEventModel
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel
import com.fensaren.project_common.cache.AppCache
import app.cache2.AppConfig
import app.device.local.ipKey
import app.notify.TableSyncModel
import app.events.RefreshEventBus
import app.format.AppRuntimeConfig
import app.order.state.OrderEventBus
import label.TaskIdGenerator
import setting.event.SettingEvent
import logging.Logger
import sound.NotificationPlayer
import callwaiter.CallWaiterEvent
import tablebadge.TableBadgeEvent
import kotlinx.coroutines.launch

@Route(path = "/app/main")
class MainActivity : Hilt_MainActivity() {

    val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    val mainViewModel by viewModels<MainViewModel>()

    val webSocketViewModel by viewModels<WebSocketViewModel>()

    val autoPrintViewModel by viewModels<AutoPrintViewModel>()

    val settlementViewModel by viewModels<SettlementViewModel>()

    val shiftViewModel by viewModels<ShiftViewModel>()

    /**
     * The launched block is only scheduled on lifecycleScope, so the two when blocks below run
     * first on the calling thread. Their early returns skip only the sound block, not the
     * scheduled coroutine. "OrderPin:NewOrder:SubOrder" and "OrderPin:NewOrder:DineIn" both update
     * the order buses and play the sound.
     */
    val webSocketEventCallback: (WebSocketEventModel) -> Unit = webSocketEventCallback@{ event: WebSocketEventModel ->
        lifecycleScope.launch {
            when (event.msg_type) {
                "OrderPin:FenveTix:Handle" -> {
                    CallWaiterEvent.handleCallWaiter()
                }

                "OrderPin:FenveTix:Notify" -> {
                    CallWaiterEvent.notifyCallWaiter(CallServiceEventModel(event.biz_id))
                }

                "OrderPin:NewOrder:DineIn", "OrderPin:NewOrder:SubOrder", "OrderPin:Order:Update" -> {
                    OrderEventBus.emitPrimary()
                    OrderEventBus.emitSecondary()
                    // Any custom_data_type other than 100002 refreshes every table badge; only
                    // 100002 carries data to update a single table.
                    if (event.custom_data_type != 100002) {
                        TableBadgeEvent.refreshTableBadges()
                        return@launch
                    }
                    // If parsing fails, the error is logged and no badge is updated for this
                    // message.
                    try {
                        val customData =
                            GsonUtils.fromJson(event.custom_data, CustomData::class.java)
                        // A blank table_id falls back to new_order_table_id. For example, table_id
                        // "" and new_order_table_id "A" give TableSyncModel("A", biz_id).
                        TableBadgeEvent.updateTableBadge(
                            TableSyncModel(
                                if (customData.table_id.isBlank()) customData.new_order_table_id else customData.table_id,
                                event.biz_id
                            )
                        )
                    } catch (e: Exception) {
                        Logger.error("webSocketEventCallback custom_data_type == 100002 error: ${e.toString()}")
                    }
                }
            }
        }
        when (event.msg_type) {
            "OrderPin:Printer:LocalPrinter:Sync" -> {
                mainViewModel.uploadPrinterSetting()
                return@webSocketEventCallback
            }

            "OrderPin:Print:LocalAutoPrint" -> {
                // The print id is created even when printing is skipped below.
                val printId = TaskIdGenerator.newPrintId()
                // Printing needs both the printer switch and custom_data_type 100001; otherwise
                // the message is dropped without logging.
                if (mainViewModel.printerEnabled && event.custom_data_type == 100001) {
                    try {
                        val customData =
                            GsonUtils.fromJson(event.custom_data, CustomData::class.java)
                        autoPrintViewModel.autoPrint(customData, printId)
                    } catch (e: Exception) {
                        Logger.error("auto print error: ${e.toString()}")
                    }
                }
                return@webSocketEventCallback
            }
        }
        // 新订单、呼叫服务员时播放提示音
        when (event.msg_type) {
            "OrderPin:FenveTix:Notify", "OrderPin:NewOnlineOrder:Delivery", "OrderPin:NewOrder:SubOrder", "OrderPin:NewOrder:DineIn", "OrderPin:NewOrder:Delivery" -> {
                // The setting's current value is read on each message, so toggling it takes effect
                // from the next message.
                if (SettingEvent.notificationSoundState.value) {
                    notificationPlayer?.play()
                }
            }
        }
    }

    /**
     * Created in onCreate and released in onDestroy; the safe call means a message arriving while
     * it is null plays nothing.
     */
    var notificationPlayer: NotificationPlayer? = null

    override fun setupStatusBar() {
        super.setupStatusBar()
        BarUtils.setStatusBarColor(this, 0)
    }

    /**
     * Called by initPage just before a new pager adapter is set. Removing every fragment in one
     * transaction, committed right away even after state is saved, clears fragments left by an
     * earlier adapter. An empty list returns without starting a transaction.
     */
    fun removeAllFragments() {
        val fragments = supportFragmentManager.fragments
        if (fragments.isEmpty()) return
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEach { fragment ->
            transaction.remove(fragment)
        }
        transaction.commitNowAllowingStateLoss()
    }

    fun collectMainEvent() {
        // Collection starts once the activity is created and stops with its lifecycle. Null events
        // and unknown event names are ignored.
        lifecycleScope.launchWhenCreated {
            RefreshEventBus.refreshEvents.collect { event ->
                if (event == null) return@collect
                when (event.event) {
                    // 切换店铺
                    "refresh_shop" -> {
                        reloadData()
                    }
                    // 批结算设置
                    "main_event_auto_batch_settlement_config" -> {
                        // The new setting is stored before startAutoBatchSettlement is called, so
                        // the restart reads this value. data must be an
                        // AutoBatchSettlementSettingModel or the cast throws.
                        settlementViewModel.autoBatchSetting.value =
                            event.data as AutoBatchSettlementSettingModel
                        settlementViewModel.startAutoBatchSettlement(this@MainActivity)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 257 with RESULT_OK reloads the page; other codes and results are
            // ignored.
            257 -> {
                if (resultCode == RESULT_OK) {
                    lifecycleScope.launch {
                        reloadData()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initPage, whose coroutine writes to the binding's
        // views.
        setContentView(binding.root)
        initPage()
        webSocketViewModel.registerCallback(webSocketEventCallback)
        PollService.follow(this)
        mainViewModel.collectCurrentAppState(this)
        mainViewModel.startUploadPrinterSettingPeriodically()
        notificationPlayer = NotificationPlayer(this, R.raw.notification_sound)
        collectMainEvent()
        settlementViewModel.initAutoBatchSettlement(this)
        requestLocationPermission()
    }

    override fun onDestroy() {
        // The callback is removed before the player is released, so a late message does not reach
        // a released player.
        webSocketViewModel.removeCallback()
        notificationPlayer?.release()
        super.onDestroy()
    }

    override fun onResume() {
        // The shift is refreshed on every resume, including the first one after onCreate, where
        // initPage also loads it.
        shiftViewModel.refreshShift()
        super.onResume()
    }

    /**
     * Only launches a coroutine and returns at once; its steps run in order inside it. The adapter
     * gets a one-item list holding orderFlow's value at that moment.
     */
    fun initPage() {
        lifecycleScope.launch {
            // 初始化数据
            mainViewModel.initData()
            // 更新班次
            shiftViewModel.loadShift()
            // 清除所有Fragment
            removeAllFragments()
            // 设置适配器
            binding.viewPager.setAdapter(
                MainPagerAdapter(
                    this@MainActivity, listOf(mainViewModel.orderFlow.value)
                )
            )
            // 禁用ViewPager滑动事件
            binding.viewPager.setUserInputEnabled(false)
            // 预加载相邻一页
            binding.viewPager.setOffscreenPageLimit(1)
            // 设置导航栏
            binding.navBarView.setContent { MainNavBar() }
            // 设置底部Tab
            binding.bottomView.setContent { MainBottomView() }
            // 更新提示音设置
            SettingEvent.updateNotificationSound(this@MainActivity)

            // Only in dev builds: the session id is taken from the cached ipKey entry, which
            // defaults to an empty string.
            if (AppRuntimeConfig.isDevBuild) {
                AppConfig.setSessionId(
                    AppCache.getString(
                        this@MainActivity, ipKey, ""
                    )
                )
            }
        }
    }

    /**
     * initPage returns without waiting for its coroutine, so connect and dismissShopDialog run
     * while the page may still be loading.
     */
    fun reloadData() {
        mainViewModel.showShopDialog()
        initPage()
        webSocketViewModel.connect()
        mainViewModel.dismissShopDialog()
    }

    fun requestLocationPermission() {
        val accessFineLocation = android.Manifest.permission.ACCESS_FINE_LOCATION
        val accessCoarseLocation = android.Manifest.permission.ACCESS_COARSE_LOCATION
        // Only the fine permission is checked. When it is missing, fine and coarse are requested
        // together; a granted fine permission requests nothing.
        val lacksFineLocationPermission = ContextCompat.checkSelfPermission(
            this, accessFineLocation
        ) != PackageManager.PERMISSION_GRANTED
        val permissions = mutableListOf<String>()
        if (lacksFineLocationPermission) {
            permissions.add(accessFineLocation)
            permissions.add(accessCoarseLocation)
        }
        if (permissions.isNotEmpty()) {

            // Request code 1; the grant result is not handled in this class.
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
        }
    }
}
