package com.fensaren.phone_checkout.tips.viewmodel

import androidx.lifecycle.ViewModel
import app.format.MoneyFormatter

/**
 * The shop's tips setting as the payment setting loaded at start holds it: whether tips are taken
 * and the suggested rates.
 */
class TipsSettingViewModel : ViewModel() {
    val tipsEnabled: Boolean get() = MoneyFormatter.tipsEnable

    val tipsRatios: List<String> get() = MoneyFormatter.tipsRatios
}
