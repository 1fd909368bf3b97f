/*
 * Shows the shop selection page and closes itself once its view model reports a shop switch.
 * Loading starts before the content is set, and a lifecycle-scoped collector then watches the view
 * model's event flow.
 */
package com.fensaren.phone_manage.manage.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.manage.view_model.SelectShopViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_manage/select_shop")
class SelectShopActivity : Hilt_SelectShopActivity() {
    val viewModel: SelectShopViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called only in onCreate, so a new load starts each time the activity is created.
        viewModel.loadData()

        setContent(content = SelectShopComposables.contentLambda)
        collectEvent()
    }

    fun collectEvent() {
        lifecycleScope.launchWhenCreated {
            viewModel.eventFlow.collect {
                // Null events and events with other names are ignored; only "switch_shop" ends the
                // screen.
                if (it != null) {
                    if (it.event == "switch_shop") {
                        // RESULT_OK tells the caller that the shop changed before this activity
                        // finishes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

}
