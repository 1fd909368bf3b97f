/*
 * Shows the Compose login page and reacts to the view model's event stream. onCreate sets the
 * content and then calls dataHandle, which initialises the page and starts collecting events. A
 * "login_success" event hands off to the router. Any other event becomes a localized message
 * written to backupName. A non-blank tips value is shown as a long toast.
 */
package com.fensaren.phone_login.password.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.phone_login.R
import com.fensaren.phone_login.password.ui.page.LoginPage
import com.fensaren.phone_login.password.view_model.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import navigation.NavigationRouter

@Route(path = "/phone_login/login")
@AndroidEntryPoint
class LoginActivity(@JvmField @Autowired(name = "tips") var tips: String = "") : Hilt_LoginActivity() {

    val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ProvideWindowInsets {
                LoginPage()
            }
        }
        dataHandle()
        // Empty or whitespace-only tips show nothing.
        if(tips.isNotBlank()){
            ToastUtils.showLong(tips)
        }
    }

    fun dataHandle() {
        viewModel.initPage()
        // launchWhenResumed suspends collection whenever the activity is not resumed, so
        // navigation and error updates happen only in the foreground; the coroutine is cancelled
        // on destroy.
        lifecycleScope.launchWhenResumed {
            // Null emissions are skipped.
            viewModel.eventFlow.collect { value ->
                value?.let {
                    // Only the exact string "login_success" navigates; every other event,
                    // including unknown codes, takes the error branch.
                    if(value.event == "login_success"){
                        NavigationRouter.router.navigateAfterLogin()
                    }else{
                        // Map the server's error code to a message shown on the login page
                        viewModel.backupName.value = getString(when(value.event){
                            "incorrect_account" -> {
                                R.string.login_error_username_password
                            }
                            "unavailable_account" -> {
                                R.string.login_unavailable_account
                            }
                            "account_not_exist" -> {
                                R.string.login_error_account_not_exist_tips
                            }
                            "operation_to_frequent" -> {
                                R.string.login_too_frequent
                            }
                            "store_without_pos" -> {
                                R.string.login_no_pos_permission
                            }
                            else -> {
                                // Unrecognised codes fall back to a generic message, e.g. an event
                                // "timeout" shows common_server_error.
                                R.string.common_server_error
                            }
                        })
                    }
                }
            }
        }
    }


}
