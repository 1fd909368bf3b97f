package com.fensaren.phone_app.splash.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.fensaren.phone_app.splash.view_model.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import router.RouteNavigator

/**
 * The launcher. A user who never logged in goes to the login screen, a logged-in user whose shop locks
 * the device with a PIN to the PIN login, any other logged-in user to the main screen, once the shop's
 * settings are fetched again (a failed fetch keeps the cached ones).
 */
@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {

    val viewModel: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            val path = when {
                !viewModel.isLogin() -> "/phone_login/login"
                viewModel.checkLogin() -> "/phone_login/pinLogin"
                else -> {
                    runCatching { coroutineScope { viewModel.updateInfo(this) } }
                    "/app/main"
                }
            }
            RouteNavigator.build(path).navigation(this@SplashActivity)
            finish()
        }
    }
}
