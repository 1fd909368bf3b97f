/*
 * Maps currency codes to display symbols, some with a leading space and others with a trailing
 * one.
 */
package com.fensaren.project_common.utils

/**
 * 总价货币钱符号显示值映射关系
 */
enum class PriceStrCurrencySymbolEnum(val symbol: String) {
    MYR("RM "),
    VND(" ₫"),
    THB("฿ "),
    IDR("Rp "),
    TRY(" TL"),
    PHP("₱ "),
    USD("$ "),
    USN("$ ");

    companion object SymbolFinder {

        /**
         * Matches the constant name exactly and case-sensitively: "VND" gives " ₫", while "vnd" or
         * an unknown code gives an empty string.
         */
        fun symbolFor(currency: String): String {
            return PriceStrCurrencySymbolEnum.values()
                .find { it.name == currency }
                ?.symbol ?: ""
        }

    }
}
