package com.fensaren.phone_common.settlement.view

/** How a tip is keyed in: as an amount, or as a percentage of the payment. */
enum class TipsCalcType { amount, percent }
