/*
 * Builds the order screen as Compose content and keeps the view model's volume in step with the
 * device's music stream. When the view is created, the stream's maximum and current volume are
 * read into OrderViewModel. A receiver registered on the activity then pushes each later
 * music-volume change into the same view model. The receiver is unregistered when the view is
 * destroyed, and OrderPage gets the whole fragment to reach the view model.
 */
package com.fensaren.phone_order.main_order.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_order.main_order.view_model.OrderViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.order.OrderPage

@Route(path = "/phone_order/order")
@AndroidEntryPoint
class OrderFragment : Hilt_OrderFragment() {

    private val orderViewModelLazy by viewModels<OrderViewModel>()
    /**
     * Public so that OrderPage, which is handed this fragment, can read the fragment-scoped view
     * model.
     */
    val orderViewModel: OrderViewModel
        get() = orderViewModelLazy

    override fun initViewModels() {
        orderViewModel.initPage()
        // Scoped to the activity, so refresh acts on the instance shared with other fragments of
        // the same activity, not on a copy owned by this fragment.
        val callServiceViewModel by activityViewModels<CallServiceNotificationViewModel>()
        callServiceViewModel.refresh()
    }

    private var volumeReceiver: BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Captured by the receiver below, which re-reads the volume from it instead of taking it
        // from the broadcast.
        val audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // --- 监听音量 ---
        orderViewModel.setMaxVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        // 初始化音量
        orderViewModel.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action == "android.media.VOLUME_CHANGED_ACTION") {
                    // A broadcast without this extra yields -1, which never equals STREAM_MUSIC,
                    // so it is ignored.
                    val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
                    if (streamType == AudioManager.STREAM_MUSIC) {
                        orderViewModel.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                    }
                }
            }
        }
        // From API 33 the registration passes an explicit export flag; older releases use the
        // flagless overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"), Context.RECEIVER_EXPORTED)
        }else {
            requireActivity().registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
        }

        return ComposeView(requireContext()).also {
            it.setContent {
                OrderPage(this)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering from the same activity it was registered on, then nulling the field, keeps
        // a repeated destroy from unregistering twice.
        volumeReceiver?.let { requireActivity().unregisterReceiver(it) }
        volumeReceiver = null
    }
}
