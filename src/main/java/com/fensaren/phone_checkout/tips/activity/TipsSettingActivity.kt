/*
 * Registers the tips setting screen at its router path and shows TipsSettingPage, whose back
 * action closes the activity.
 */
package com.fensaren.phone_checkout.tips.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_checkout.tips.ui.page.TipsSettingPage
import com.fensaren.phone_checkout.tips.viewmodel.TipsSettingViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/tips/path_tips_setting")
@AndroidEntryPoint
class TipsSettingActivity : Hilt_TipsSettingActivity() {
    /**
     * Created lazily on first access, through the activity's view model store.
     */
    val viewModel: TipsSettingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { TipsSettingPage(onBack = { finish() }) }
    }
}
