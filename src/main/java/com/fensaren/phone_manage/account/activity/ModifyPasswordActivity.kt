/*
 * Shows the password change screen in Compose and listens for one-off events from its view model.
 * Event collection starts after the content is set. A save_success event shows a success toast and
 * closes the page. Any other event, or a null one, is ignored.
 */
package com.fensaren.phone_manage.account.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel
import dagger.hilt.android.AndroidEntryPoint
import ui.ModifyPasswordScreen

/**
 * 个人中心修改密码活动页面。
 */
@Route(path = "/phone_manage/modify_password")
@AndroidEntryPoint
class ModifyPasswordActivity : Hilt_ModifyPasswordActivity() {

    // 收集事件。
    private fun collectEvent() {
        // This lazy delegate is resolved at its first use inside the coroutine and still returns
        // the view model scoped to this activity.
        val modifyPasswordViewModel by viewModels<ModifyPasswordViewModel>()
        // 收集事件。
        lifecycleScope.launchWhenCreated {
            modifyPasswordViewModel.eventFlow.collect {
                // A null event or an unknown event name matches no branch, so it is dropped.
                when (it?.event) {
                    "save_success" -> {
                        // 修改密码后，直接关闭页面。
                        ToastUtils.showLong(R.string.common_success) // 弹出 toast 消息，成功。
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ModifyPasswordScreen()
        }

        collectEvent()
    }
}
