/*
 * Shows a page selector above a ViewPager2 whose swiping is turned off, so only the selector
 * changes pages. The selected index lives in one state flow: the selector writes to it through
 * setSelectedPage, and a coroutine collects it to move the pager.
 */
package com.fensaren.phone_manage.call_service.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import app.status.HandlingStates
import com.fensaren.phone_manage.call_service.adapter.CallServicePagerAdapter
import com.fensaren.phone_manage.databinding.ActivityCallServiceBinding
import selector.PageSelector
import kotlinx.coroutines.flow.MutableStateFlow

@Route(path = "/phone_manage/call_service")
class CallServiceActivity : Hilt_CallServiceActivity() {

    val binding by lazy {
        ActivityCallServiceBinding.inflate(layoutInflater)
    }

    private var selectedPageState = MutableStateFlow(0)

    fun setSelectedPage(index: Int) {
        selectedPageState.value = index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        viewInit(selectedPageState)
    }

    fun viewInit(pageState: MutableStateFlow<Int>) {
        binding.pageSelectorView.setContent {
            PageSelector(pageState) {
                setSelectedPage(it)
            }
        }
        binding.viewPager.adapter = CallServicePagerAdapter(this)
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.offscreenPageLimit = HandlingStates.states.size
        // Collection pauses while the activity is not resumed; a StateFlow keeps only its latest
        // value, so on resume the pager jumps to the most recent index without animation.
        lifecycleScope.launchWhenResumed {
            pageState.collect {
                binding.viewPager.setCurrentItem(it, false)
            }
        }
        binding.composeView.setContent {
        }
    }
}
