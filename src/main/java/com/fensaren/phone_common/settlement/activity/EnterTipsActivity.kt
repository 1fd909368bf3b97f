/*
 * Shows the tips-entry screen at its router path: it sets Compose content from
 * EnterTipsComposables, then asks its Hilt-backed view model to initialise the page.
 */
package com.fensaren.phone_common.settlement.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import dagger.hilt.android.AndroidEntryPoint
import com.fensaren.phone_common.settlement.activity.EnterTipsComposables

/**
 * 描述：录入 Tips
 */
@AndroidEntryPoint
@Route(path = "/settlement/enter_tips")
class EnterTipsActivity : Hilt_EnterTipsActivity() {
    /**
     * Created lazily on first access and kept by the activity's view model store across
     * configuration changes.
     */
    private val viewModel by viewModels<EnterTipsViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(
            content = EnterTipsComposables.getContent()
        )
        // Runs on every onCreate, recreation included, after the content is set.
        viewModel.initPage()
    }
}
