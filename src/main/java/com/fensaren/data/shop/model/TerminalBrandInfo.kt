/*
 * Names two terminal brands, PAX and ADY_PAX, as enum constants.
 */
package com.fensaren.data.shop.model

enum class TerminalBrandInfo {
    PAX, ADY_PAX
}
