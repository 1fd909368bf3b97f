package wallet

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter

/** Opens the scanner for an e-wallet payment; scanType names the wallet flow, the result comes back under requestCode. */
object WalletPaymentLauncher {
    fun launch(activity: Activity, scanType: String, requestCode: Int) {
        ARouter.getInstance().build("/phone_scan/scan").withString("scan_type", scanType).navigation(activity, requestCode)
    }
}
