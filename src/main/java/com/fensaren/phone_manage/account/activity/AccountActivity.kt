/*
 * Shows the account page in Compose at its router path, with Hilt supplying the view model. Each
 * time the activity is created, it asks the view model to set up the page before it sets the
 * content.
 */
package com.fensaren.phone_manage.account.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.account.view_model.AccountViewModel
import dagger.hilt.android.AndroidEntryPoint
import ui.AccountScreen

/**
 * 个人中心活动页面。
 */
@Route(path = "/phone_manage/account")
@AndroidEntryPoint
class AccountActivity : Hilt_AccountActivity() {
    /**
     * This is resolved lazily, so the first use in onCreate creates or reuses the instance scoped
     * to this activity.
     */
    private val accountViewModel by viewModels<AccountViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        accountViewModel.initPage() // 初始化页面。
        setContent {
            AccountScreen()
        }
    }
}
