package com.fensaren.phone_common.manage.call_service_notification.activity

import com.fensaren.phone_common.ui.base.BaseActivity

/**
 * Base of the screens that stay open while the shop works (main, orders, tables, reports). Its status
 * bar is set up in two steps that a screen may override: setupStatusBar, then setStatusBarStyle.
 */
abstract class GlobalNotificationActivity : BaseActivity() {

    override fun initStatusBar() {
        setupStatusBar()
    }

    open fun setupStatusBar() {
        setStatusBarStyle()
    }

    open fun setStatusBarStyle() {
        super.initStatusBar()
    }
}
