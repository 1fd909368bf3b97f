package com.fensaren.phone_app

import app.config.MobConfig
import app.logging.LogStore
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import dagger.hilt.android.HiltAndroidApp

/**
 * The app's Application. Hilt_MerchantApplication builds the component and injects it before
 * onCreate; onCreate then sets up what every screen needs before the launcher opens.
 */
@HiltAndroidApp
class MerchantApplication : Hilt_MerchantApplication() {

    override fun onCreate() {
        super.onCreate()
        // First, since MobConfig and LogStore read the application through Utils.getApp().
        Utils.init(this)
        LogStore.init(this, LOG_ENCRYPT_KEY)
        ARouter.init(this)
        // Loads the remote app config (with its cached copy as fallback) in the background.
        MobConfig.initConfig()
    }

    companion object {
        // Key and IV of the local log store: 16 bytes each.
        private const val LOG_ENCRYPT_KEY = "fensaren_log_key"
    }
}
