/*
 * Hosts the settlement history screen, reached by its ARouter path, for an optional device serial
 * number supplied under the key "device_sn". It shows the history page and has its view model load
 * data for that serial.
 */
package com.fensaren.phone_common.settlement.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.settlement.page.SettlementHistoryPage
import com.fensaren.phone_common.settlement.view_model.SettlementHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/settlement/transaction_settlement_history")
@AndroidEntryPoint
internal class SettlementHistoryActivity(
    @Autowired(name = "device_sn", required = false)
    @JvmField
    var deviceSn: String? = ""
) : Hilt_SettlementHistoryActivity() {

    private val historyViewModel: SettlementHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SettlementHistoryPage()
        }
        // A null serial is passed as an empty string, so initPage always receives a non-null
        // value.
        historyViewModel.initPage(deviceSn.orEmpty())
    }

}
