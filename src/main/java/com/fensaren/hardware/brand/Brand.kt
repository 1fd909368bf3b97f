/*
 * Printer hardware brands; IminPrinter reports IMIN from brand().
 */
package com.fensaren.hardware.brand

enum class Brand { SUNMI, TIANYU, IMIN, TIANYU_SMART, TELPO_M1 }
