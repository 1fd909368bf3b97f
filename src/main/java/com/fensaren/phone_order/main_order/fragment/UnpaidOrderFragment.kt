/*
 * Shows the unpaid-order list as Compose content, backed by a fragment-scoped
 * UnpaidOrderViewModel.
 */
package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel
import dagger.hilt.android.AndroidEntryPoint
import com.fensaren.phone_order.main_order.ui.view.UnpaidOrderListView

/**
 * 未付款订单
 */
@AndroidEntryPoint
class UnpaidOrderFragment : Hilt_UnpaidOrderFragment() {
    private val unpaidViewModelLazy by viewModels<UnpaidOrderViewModel>()
    /**
     * Exposes the lazily created view model outside the class.
     */
    val unpaidViewModel: UnpaidOrderViewModel get() = unpaidViewModelLazy

    /**
     * Starts the page's data load when the base class calls this override.
     */
    override fun initViewModels() {
        unpaidViewModel.initPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).also {
            it.setContent {
                // Unlike OrderPage, the list is not handed this fragment.
                UnpaidOrderListView()
            }
        }
    }
}
