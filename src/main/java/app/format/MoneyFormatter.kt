/*
 * Converts between stored amounts, which are Long counts of 10^-amountStorageExponent of a
 * currency unit, and decimal text for display or input. configure sets the shared separators,
 * decimal places and exponent that every formatter and parser here reads, so it should run before
 * formatting; until then the defaults are '.', ',', 2 places and exponent 2. Formatting divides
 * the stored Long by amountScale and renders it through a DecimalFormat built from buildPattern.
 * Parsing runs the same pattern in reverse and multiplies by the scale through BigDecimal.
 */
package app.format

import com.fensaren.project_common.utils.PriceStrCurrencySymbolEnum
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.pow

/**
 * 金额单位换算
 */

object MoneyFormatter {
    /**
     * Null until configure runs, and also null when no available locale reports the configured
     * currency code.
     */
    var currencyLocale: Locale? = null
        private set
    var tipsEnable: Boolean = false
        private set
    var currency: String = ""
        private set
    var decimalSeparator: Char = '.'
        private set
    var groupingSeparator: Char = ','
        private set
    var decimalPlaces: Int = 2
        private set
    var defaultDecimalPlaces = 3
    /**
     * A stored value of 12345 with exponent 2 means 123.45; an exponent of 0 or below makes the
     * scale 1.
     */
    var amountStorageExponent: Int = 2
        private set
    var tipsRatios = emptyList<String>()
    //省略尾数为0的小数位
    var hideTailZeroFormat: DecimalFormat = DecimalFormat("#.###")

    /**
     * Built from the Double's string, so an exponent of 2 gives exactly 100.0.
     */
    val amountScaleDecimal: BigDecimal
        get() = BigDecimal((10.0.pow(amountStorageExponent).takeIf { amountStorageExponent > 0 } ?: 1.0).toString())

    val amountScale: Double get() = 10.0.pow(amountStorageExponent).takeIf { amountStorageExponent > 0 } ?: 1.0

    /**
     * An exponent of 2 gives "00".
     */
    val zeroFraction: String get() = if (amountStorageExponent > 0) "0".repeat(amountStorageExponent) else ""

    /**
     * Whitespace is removed here, while formatWithSymbol uses the unstripped symbol to decide
     * where it goes.
     */
    val currencySymbol: String
        get() = PriceStrCurrencySymbolEnum.symbolFor(currency).replace("\\s".toRegex(), "")

    val decimalSeparatorString: String
        get() = decimalSeparator.toString()

    /**
     * Rounds to decimalPlaces with "%.Nf" in the English locale and then rescales: with 1 place
     * and scale 100, 12367 becomes "123.7" and then 12370. With 0 or fewer places it truncates
     * toward zero instead, so 12367 gives 12300.
     */
    fun toStorageAmount(amount: Double): Long {
        return if (decimalPlaces > 0) {
            val format = "%.${decimalPlaces}f"
            format.format(Locale("en"), amount / amountScale).parseScaled(amountScale)
        } else {
            (amount / amountScale.toInt()).toLong() * amountScale.toInt()
        }
    }

    /**
     * Unlike toStorageAmount, 0 places still round: 12367 formats as "124" and returns 12400, and
     * the later integer division and multiply leave that multiple of the scale unchanged.
     */
    fun roundToStorage(amount: Double): Long {
        val format = "%.${decimalPlaces}f"
        var roundedValue = format.format(Locale("en"), amount / amountScale)
            .parseScaled(amountScale)
        if (decimalPlaces <= 0) {
            roundedValue = roundedValue / amountScale.toInt() * amountScale.toInt()
        }
        return roundedValue
    }

    /**
     * Each null argument restores its default.
     */
    fun configure(
        currency: String?,
        decimalSeparator: Char?,
        groupingSeparator: Char?,
        decimalPlaces: Int?,
        amountStorageAccuracyExponent: Int?,
        tipsEnable: Boolean? = null,
        tipsRatios: List<String>? = null,
    ) {
        this.currency = currency ?: ""
        this.decimalSeparator = decimalSeparator ?: '.'
        this.groupingSeparator = groupingSeparator ?: ','
        this.decimalPlaces = decimalPlaces ?: 2
        this.amountStorageExponent = amountStorageAccuracyExponent ?: 2
        this.tipsEnable = tipsEnable ?: false
        this.tipsRatios = tipsRatios ?: emptyList()

        // Picks the first available locale whose currency code matches; runCatching skips locales
        // without a country, for which Currency.getInstance throws.
        currencyLocale = Locale.getAvailableLocales().find { locale ->
            kotlin.runCatching { Currency.getInstance(locale).toString() == this@MoneyFormatter.currency }.getOrDefault(false)
        }
    }

    /**
     * toLong drops any fraction left after scaling: "123.45" with scale 100.0 gives 12345.
     */
    fun String.parseScaled(scale: Double): Long = with(BigDecimal(this)) { multiply(BigDecimal(scale.toString())).toLong() }


    /**
     * A stored 123450 with scale 100 and 2 places renders "1,234.50". With no symbol, the currency
     * code and a space go first; a symbol starting with a space goes after the amount, and any
     * other symbol goes before it.
     */
    fun formatWithSymbol(money: Long, decimalPlaces: Int = this.decimalPlaces): String {
        val abbr = PriceStrCurrencySymbolEnum.symbolFor(currency)

        val pattern = buildPattern(decimalPlaces)
        val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        decimalFormatSymbols.zeroDigit = '0'
        decimalFormatSymbols.decimalSeparator = decimalSeparator
        decimalFormatSymbols.groupingSeparator = groupingSeparator
        val decimalFormat = DecimalFormat(pattern, decimalFormatSymbols)


        val amt = decimalFormat.format(money / amountScale)

        return if (abbr.isEmpty()) "${currency} ${amt}" else if (abbr.startsWith(' ')) "$amt$abbr" else "$abbr$amt"
    }


    /**
     * Returns the symbol plus a space when it is not blank, then mathSymbol unchanged, then the
     * text from formatAmount.
     */
    fun formatSigned(
        money: Long,
        decimalPlaces: Int = this.decimalPlaces,
        hideTailZero: Boolean = false,
        customCurrencySymbol: String,
        mathSymbol: String = "",
    ): String =
        (if (customCurrencySymbol.isBlank()) "" else "$customCurrencySymbol ") +
                mathSymbol + formatAmount(money, decimalPlaces, hideTailZero)


    /**
     * When the scaled value has more digits than the pattern allows, DecimalFormat rounds with its
     * default HALF_EVEN mode.
     */
    fun formatAmount(money: Long, decimalPlaces: Int = this.decimalPlaces, hideTailZero: Boolean = false): String {
        val pattern = buildPattern(decimalPlaces, hideTailZero)
        val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        decimalFormatSymbols.zeroDigit = '0'
        decimalFormatSymbols.decimalSeparator = decimalSeparator
        decimalFormatSymbols.groupingSeparator = groupingSeparator
        val decimalFormat = DecimalFormat(pattern, decimalFormatSymbols)
        return decimalFormat.format(money / amountScale)
    }

    /**
     * Formats a plain Double with no storage scaling.
     */
    fun formatDouble(number: Double, decimalPlaces: Int = this.decimalPlaces, zeroPadding: Boolean = false): String {
        val locale = Locale.US
        val pattern = buildPattern(decimalPlaces)
        val numberFormat = NumberFormat.getNumberInstance(locale) as DecimalFormat
        val decimalFormatSymbols = DecimalFormatSymbols(locale)
        decimalFormatSymbols.zeroDigit = '0'
        decimalFormatSymbols.decimalSeparator = decimalSeparator
        decimalFormatSymbols.groupingSeparator = groupingSeparator
        numberFormat.decimalFormatSymbols = decimalFormatSymbols
        numberFormat.applyPattern(pattern)
        var numberString = numberFormat.format(number)

        // Counts the digits after the first decimal separator and appends zeros up to
        // decimalPlaces, adding the separator itself when the text has none.
        if (zeroPadding) {
            //根据小数位数补0
            val decimalIndex = numberString.indexOf(decimalSeparator)
            val decimalCount = if (decimalIndex == -1) 0 else numberString.length - decimalIndex - 1
            if (decimalCount < decimalPlaces) {
                numberString += if (numberString.contains(decimalSeparator)) {
                    "0".repeat(decimalPlaces - decimalCount)
                } else {
                    "${decimalSeparator}${"0".repeat(decimalPlaces - decimalCount)}"
                }
            }
        }

        return numberString
    }


    /**
     * Uses the default-locale symbols, not the configured separators, and never groups digits:
     * 1.50 gives "1.5" and 2.0 gives "2".
     */
    fun formatHideTailZero(number: Double): String {
        return hideTailZeroFormat.format(number)
    }

    /**
     * (2, false) gives "#,##0.00", (2, true) gives "#,##0.##", and 0 or fewer places give "#,##0".
     */
    fun buildPattern(decimalPlaces: Int = this.decimalPlaces, hideTailZero: Boolean = false): String {
        val pattern = StringBuffer("#,##0")
        if (decimalPlaces > 0) {
            pattern.append(".")
            for (i in 0 until decimalPlaces) {
                if (hideTailZero) {
                    //尾数为0的位数
                    pattern.append("#")
                } else {
                    pattern.append("0")
                }
            }
        }
        return pattern.toString()
    }

    /**
     * DecimalFormat.parse reads from the start and may stop early, so "1,234.56" yields 1234.56
     * and then 123456 at scale 100. Text that cannot begin a number makes parse throw, and the
     * result is then 0.
     */
    fun parseAmount(money: String, decimalPlaces: Int = this.decimalPlaces, hideTailZero: Boolean = false): Long {
        //解析金额字符串并换算为存储单位
        val parsed = try {
            val pattern = buildPattern(decimalPlaces, hideTailZero)
            val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
            decimalFormatSymbols.zeroDigit = '0'
            decimalFormatSymbols.decimalSeparator = decimalSeparator
            decimalFormatSymbols.groupingSeparator = groupingSeparator
            val decimalFormat = DecimalFormat(pattern, decimalFormatSymbols)
            decimalFormat.parse(money) ?: 0.0
        } catch (e: Exception) {
            0
        }
        // parsed may be a Long or a Double. Going through its string keeps 0.1 as exactly 0.1 before
        // scaling.
        return BigDecimal(parsed.toDouble().toString()).multiply(BigDecimal(amountScale.toString())).toLong()
    }
    /**
     * Returns the parsed Number, a Long or a Double, without storage scaling, and returns 0.0 when
     * parsing fails.
     */
    fun parseNumber(separatorNumber: String, decimalPlaces: Int):Number{
        return try {
            val pattern = buildPattern(decimalPlaces)
            val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
            decimalFormatSymbols.zeroDigit = '0'
            decimalFormatSymbols.decimalSeparator = decimalSeparator
            decimalFormatSymbols.groupingSeparator = groupingSeparator
            val decimalFormat = DecimalFormat(pattern, decimalFormatSymbols)
            decimalFormat.parse(separatorNumber) ?: 0.0
        } catch (e: Exception) {
            0.0
        }

    }

}
