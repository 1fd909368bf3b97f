/*
 * Entry screen for settlement settings, reached through its route path; it sets the setting page
 * as content and then asks the view model to initialise.
 */
package com.fensaren.phone_common.settlement.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.settlement.page.SettlementSettingPage
import com.fensaren.phone_common.settlement.view_model.SettlementSettingViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/settlement/path_settlement_setting")
@AndroidEntryPoint
class SettlementSettingActivity : Hilt_SettlementSettingActivity() {
    val viewModel by viewModels<SettlementSettingViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SettlementSettingPage()
        }
        // Runs on every onCreate, so a recreated activity calls it again on the same retained view
        // model.
        viewModel.initPage()
    }
}
