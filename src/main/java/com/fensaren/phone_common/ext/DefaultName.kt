/*
 * Checks a name against fixed localized default labels; null counts as non-default.
 */
package com.fensaren.phone_common.ext

/** 非默认名（用户自定义命名） */
fun String?.isNotDefaultName(): Boolean {
        return this !in arrayOf(
            "默认", "Default", "Bawaan", "Tetap", "Varsayılan"
        )
    }
