/*
 * Masks a string to its last four digits, dropping every non-digit and prefixing four asterisks.
 */
package app.format

import java.io.IOException

/**
 * 卡号脱敏工具类
 * 用于对卡号进行脱敏处理
 */
object CardNumberMasker {

    /**
     * 对字符串中的卡号进行脱敏处理，只保留后4位
     * @param input 包含卡号的字符串
     * @return 脱敏后的字符串
     */
    @Throws(IOException::class)
    fun maskDigits(input: String): String {
        val digits = input.filter { it.isDigit() }
        return if (input.isNotEmpty()) {
            // Fewer than four digits keeps them all, so "12-3" gives "****123"; empty input
            // returns empty.
            if (digits.length >= 4) {
                "****${digits.takeLast(4)}"
            } else {
                "****"+digits
            }
        } else {
            ""
        }
    }
}
