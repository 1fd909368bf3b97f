/*
 * Abstract activity base that adapts the display metrics through ScreenAdapter, injects ARouter
 * fields and then styles the status bar during onCreate. It reapplies the LanguageUtils locale
 * when its context is attached, on every resume and on each configuration change.
 */
package com.fensaren.phone_common.ui.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LanguageUtils
import com.alibaba.android.arouter.launcher.ARouter
import screen.ScreenAdapter

abstract class BaseActivity : AppCompatActivity() {

    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        LanguageUtils.attachBaseContext(newBase)
    }

    public override fun onResume() {
        super.onResume()
        LanguageUtils.attachBaseContext(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LanguageUtils.attachBaseContext(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenAdapter.adapt(resources.displayMetrics)
        ARouter.getInstance().inject(this)

        // Runs last in onCreate, so an override already sees the injected ARouter fields and the
        // adapted metrics.
        initStatusBar()
    }

    /**
     * 设置状态栏
     */
    open fun initStatusBar() {
        // Passing true turns on light mode, which gives the status bar dark icons.
        BarUtils.setStatusBarLightMode(this, true)
    }

}
