/*
 * Shows the PIN login screen and turns events from PinLoginViewModel into either leaving the
 * screen or an error text. onCreate sets the Compose content first, then starts collecting events,
 * then registers the view model as a lifecycle observer. The composable renderer obtains the same
 * view model, so an errorMessage written by the collector appears on screen.
 */
package com.fensaren.phone_login.pin.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_login.R
import com.fensaren.phone_login.pin.ui.PinLoginIndicatorItemRenderer
import com.fensaren.phone_login.pin.viewModel.PinLoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.FlowCollector
import screen.ScreenAdapter
import navigation.NavigationRouter

@AndroidEntryPoint
@Route(path = "/phone_login/pinLogin")
class PinLoginActivity : Hilt_PinLoginActivity() {

    val viewModel: PinLoginViewModel by viewModels()

    fun collectEvent() {
        // launchWhenResumed suspends collection while the activity is not resumed, so events are
        // only handled while the screen is in front, and the job ends with the lifecycle.
        lifecycleScope.launchWhenResumed {
            viewModel.events.collect(
                EventStateCollector(this@PinLoginActivity)
            )
        }
    }

    private class EventStateCollector(private val activity: PinLoginActivity) :
        FlowCollector<EventModel<Any>?> {
        override suspend fun emit(value: EventModel<Any>?) {
            if (value != null) {
                // A success hands off to NavigationRouter and closes this screen; every other
                // event only becomes an error message.
                if ("login_success" == value.event) {
                    NavigationRouter.onLoginSuccess()
                    activity.finish()
                } else {
                    // Unlisted event names fall through to common_server_error, so an unknown
                    // event such as "foo" still shows a message instead of nothing.
                    activity.getString(
                        when (value.event) {
                            "event_login_pin_freeze" -> R.string.login_freeze_pin_to_account
                            "event_login_pin_will_logout1" -> R.string.pin_login_will_logout1
                            "incorrect_account" -> R.string.login_error_username_password
                            "unavailable_account" -> R.string.login_unavailable_account
                            "account_not_exist" -> R.string.login_error_account_not_exist_tips
                            "event_login_pin_code_invalid" -> R.string.pin_code_invalid
                            "operation_to_frequent" -> R.string.login_too_frequent
                            "store_without_pos" -> R.string.login_no_pos_permission
                            else -> R.string.common_server_error
                        }
                    ).also {
                        activity.viewModel.errorMessage.value = it
                    }
                }
            }
        }

    }

    /**
     * Not calling super keeps back from closing the screen; in the code here only a login_success
     * event finishes it.
     */
    override fun onBackPressed() {
        // 禁用返回键
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so the adaptation is in place before composition starts.
        ScreenAdapter.adapt(resources.displayMetrics)
        setContent {
            PinLoginIndicatorItemRenderer.render()
        }
        collectEvent()
        lifecycle.addObserver(viewModel)
    }

}
