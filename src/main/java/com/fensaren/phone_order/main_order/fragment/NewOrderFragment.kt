/*
 * Shows the new-order list as a Compose view inside a Fragment and exposes its fragment-scoped
 * NewOrderViewModel through getViewModel. The view model is initialised from inject() rather than
 * from onCreateView, so initPage runs whenever inject is called, not on each view creation.
 */
package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import com.fensaren.phone_order.main_order.ui.view.NewOrderListView
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel

@AndroidEntryPoint
class NewOrderFragment : Hilt_NewOrderFragment() {

	private val newOrderViewModel: com.fensaren.phone_order.main_order.view_model.NewOrderViewModel by viewModels()

	override fun inject() {
		newOrderViewModel.initPage()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return ComposeView(requireContext()).apply {
			// NewOrderListView takes no arguments, unlike the history page, which receives the
			// fragment.
			setContent { NewOrderListView() }
		}
	}

	fun getViewModel():com.fensaren.phone_order.main_order.view_model.NewOrderViewModel{
		return newOrderViewModel
	}
}
