/*
 * Settings screen that initialises its view model with the activity, then shows the shared
 * settings content. It reloads the shop name and version whenever a launched activity returns
 * RESULT_OK, the result SelectShopActivity sends after a shop switch.
 */
package com.fensaren.phone_manage.manage.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.manage.view_model.SettingViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_manage/setting")
class SettingActivity : Hilt_SettingActivity() {
    val viewModel: SettingViewModel by viewModels()

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // requestCode is not checked, so any launched activity that returns OK triggers both
        // reloads.
        if (resultCode == Activity.RESULT_OK) {
            viewModel.loadShopName()
            viewModel.loadShopVersion()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initPage(this)

        setContent(content = SettingActivityComposables.content)
    }
}
