package com.fensaren.phone_common.ui.base

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Base of the pages of the main screen. A page sets itself up once, the first time it is shown
 * (inject, initViewModels, then lazyInit); reloadData is called when the shown data must be fetched again.
 */
abstract class BaseFragment : Fragment() {
    private var loaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inject()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            initViewModels()
            lazyInit()
        }
    }

    open fun inject() {}

    open fun initViewModels() {}

    open fun lazyInit() {}

    open fun reloadData() {}
}
