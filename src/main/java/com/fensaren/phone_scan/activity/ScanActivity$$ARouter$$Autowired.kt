/*
 * Copies the "scan_type" extra from a ScanActivity's launching intent into its scanType field. It
 * keeps the current value when the intent has no extras or lacks that key.
 */
package com.fensaren.phone_scan.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ScanActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws ClassCastException for any target that is not a ScanActivity.
        val substitute = target as ScanActivity
        substitute.scanType =
            if (substitute.intent.extras == null) substitute.scanType else substitute.intent.extras!!.getString(
                "scan_type",
                substitute.scanType
            )
    }
}
