package discount

import app.format.MoneyFormatter
import checkout.fee.CalcFeeUtils
import checkout.fee.PERCENT
import com.fensaren.data.checkout.fee.model.CurrencySetting
import java.math.RoundingMode

object SpecialDiscountHelper {
    /**
     * A "percent" value is a plain percent of amount; any other value is an amount, cut to
     * decimalPosition decimals (the currency's when null). The discount never exceeds amount.
     */
    fun calculateDiscountAmount(discountType: String, value: String, decimalPosition: Int?, currencySetting: CurrencySetting, amount: Long): Long {
        val v = value.replace(currencySetting.decimal_separator, '.').toBigDecimalOrNull() ?: return 0L
        val discount = if (discountType == PERCENT) {
            CalcFeeUtils.calculateFee(PERCENT, v.movePointRight(2).toPlainString(), currencySetting, orderAmount = amount)
        } else {
            MoneyFormatter.parseAmount(v.setScale(decimalPosition ?: currencySetting.decimalPlaces, RoundingMode.DOWN).toPlainString())
        }
        return discount.coerceIn(0L, amount.coerceAtLeast(0L))
    }
}
