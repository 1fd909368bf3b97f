/*
 * Routed Hilt screen for account deletion. After the standard setup, it uses the lambda stored in
 * AccountDeleteComposables as its Compose content, which renders AccountDeletePage.
 */
package com.fensaren.phone_manage.manage.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_manage/account_delete")
class AccountDeleteActivity : Hilt_AccountDeleteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(content = AccountDeleteComposables.contentLambda)
    }
}
