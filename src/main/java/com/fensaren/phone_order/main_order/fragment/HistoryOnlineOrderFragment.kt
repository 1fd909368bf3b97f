package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.fensaren.phone_order.main_order.ui.view.HistoryOnlineOrderPage
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 历史外卖订单
 */
@AndroidEntryPoint
class HistoryOnlineOrderFragment : Hilt_HistoryOnlineOrderFragment() {
    private val historyOnlineViewModel: HistoryOnlineOrderViewModel by viewModels()

    override fun initViewModels() {
        historyOnlineViewModel.initPage()
        historyOnlineViewModel.collectEventHistoryOrder()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).also { it.setContent { HistoryOnlineOrderPage() } }
}
