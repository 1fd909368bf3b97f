/*
 * Shows the order-history screen as a Compose page inside a Fragment. A fragment-scoped
 * HistoryOrderViewModel is initialised first, and then the page receives the fragment itself,
 * through which getViewModel exposes that same view model.
 */
package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import app.order.HistoryOrderPage
import com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel

@AndroidEntryPoint
class HistoryOrderFragment : Hilt_HistoryOrderFragment() {

	override fun inject() {
	}

	private val historyViewModel: com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel by viewModels()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// This runs on every view creation, so initPage is called again whenever the view is
		// rebuilt, on the same retained view model.
		historyViewModel.initPage()

		return ComposeView(requireContext()).apply {
			setContent {
				HistoryOrderPage(this@HistoryOrderFragment)
			}
		}
	}

	fun getViewModel(): com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel{
		return historyViewModel
	}
}
