/*
 * Hosts the call-service Compose page for a single status string carried in the fragment
 * arguments. When lazyInit runs, it hands that status to the fragment's view model and collects
 * the view model's events.
 */
package com.fensaren.phone_manage.call_service.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_manage.call_service.ui.page.CallServicePage
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CallServiceFragment() : Hilt_CallServiceFragment() {
    // The status rides in the arguments, which a fragment rebuilt after rotation or process death gets back.
    constructor(serviceStatus: String) : this() {
        arguments = bundleOf("service_status" to serviceStatus)
    }

    /**
     * Yields an empty string when the "service_status" key is missing; requireArguments throws if
     * the fragment has no arguments at all.
     */
    private val serviceStatus get() = requireArguments().getString("service_status").orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CallServicePage()
            }
        }
    }

    /**
     * Scoped to this fragment, so each pager page keeps its own view model and status.
     */
    private val viewModel by viewModels<CallServiceViewModel>()

    override fun lazyInit() {
        viewModel.setServiceStatus(serviceStatus)
        // Shows a toast for every "toast" event the view model emits
        lifecycleScope.launchWhenResumed {
            viewModel.eventFlow().collect {
                // Null events and events with any other name are ignored.
                if (it != null && it.event == "toast") {
                    ToastUtils.showLong(it.data)
                }
            }
        }
    }
}
